/*
 * Tests the account control checker form: the user picks an account table and optional orgs, runs
 * one check item or all of them, and a tick on progressbarap collects the findings. Findings land
 * in t_bd_accountcheckrs and in the form's entry rows, and results reads them back as "org account
 * type" lines. Data comes from AccountHealthTestData after a host reset.
 */
package kd.fi.bd.formplugin.bdctrl.asstctl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;
import kd.fi.bd.accounthealth.AccountHealthTestData;

class AccountAssistVersionControlCheckerPluginTest {

    @BeforeEach
    void reset() {
        HostTestSupport.reset(1001, 100);
        AccountHealthTestData.insert();
    }

    @Test
    void itemRunsItsCheckAndTheTickShowsTheFindings() {
        FormView view = HostTestSupport.open("bd_acct_ctrl_checker");
        view.set("accounttable", AccountHealthTestData.TABLE);
        // The item starts the check, but its findings are read only after the tick runs.
        view.item("asst");
        view.tick("progressbarap");
        assertEquals(List.of("200 1001 ASST", "300 1001 ASST"), results());
        // The grid holds one entry per stored finding.
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        assertTrue(HostTestSupport.showed(view, "success: 操作成功。"));
        // the bar stays at the 100% the check set at its end
        assertTrue(HostTestSupport.showed(view, "progress progressbarap: 100%"));
        assertFalse(HostTestSupport.showed(view, "progress progressbarap: 0%"));

        // The ASST finding of org 200 appears once, so the full run replaces earlier results
        // instead of adding to them. REPEAT adds two rows for 1002 in org 200.
        view.item("all");
        view.tick("progressbarap");
        assertEquals(List.of("200 1001 ASST", "200 1002 REPEAT", "200 1002 REPEAT", "300 1001 ASST"), results());
    }

    private static List<String> results() {
        return HostTestSupport.rows("select forgid, faccountnumber, ftype from t_bd_accountcheckrs order by forgid, faccountnumber")
                .stream().map(r -> r.get("forgid") + " " + r.get("faccountnumber") + " " + r.get("ftype")).collect(Collectors.toList());
    }

    @Test
    void withoutTableOnlyTipsAndWithOrgCheckOnTheOrgsAreRequired() {
        FormView view = HostTestSupport.open("bd_acct_ctrl_checker");
        // Without an account table, the item stops with a tip.
        view.item("repeat");
        assertTrue(HostTestSupport.showed(view, "tip: 请选择要检查的科目表。"));

        // Setting fi.bd.account.acccheck to true makes the orgs field required.
        HostTestSupport.sql("insert into t_fa_billparam_type (fid, fnumber) values (1, 'fi.bd.account.acccheck')",
                "insert into t_fa_billparam (fid, fbizappid, fparamtypeid, fvalue) values (1, 'P9H6JC5EVP1', 1, 'true')");
        view.set("accounttable", AccountHealthTestData.TABLE);
        view.item("all");
        // The refusal also stops the bar and hides the loading mask.
        assertTrue(HostTestSupport.showed(view, "error: 请选择需要检查的组织"));
        assertTrue(HostTestSupport.showed(view, "progress progressbarap: stop"));
        assertTrue(HostTestSupport.showed(view, "loading hidden"));
        // With the check limited to org 300, only that org's finding is stored.
        view.set("orgs", List.of(300L));
        view.item("all");
        view.tick("progressbarap");
        assertEquals(List.of("300 1001 ASST"), results());
    }
}
