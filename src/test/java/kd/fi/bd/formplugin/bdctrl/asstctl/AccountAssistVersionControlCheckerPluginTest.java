package kd.fi.bd.formplugin.bdctrl.asstctl;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
        view.item("asst");
        view.tick("progressbarap");
        assertEquals(List.of("200 1001 ASST", "300 1001 ASST"), results());
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());
        assertTrue(HostTestSupport.showed(view, "success: 操作成功。"));

        view.item("all");
        view.tick("progressbarap");
        assertEquals(List.of("200 1001 ASST", "200 1002 REPEAT", "200 1002 REPEAT", "300 1001 ASST"), results());
    }

    private static List<String> results() {
        return HostTestSupport.rows("select forgid, faccountnumber, ftype from t_bd_accountcheckrs order by forgid, faccountnumber")
                .stream().map(r -> r.get("forgid") + " " + r.get("faccountnumber") + " " + r.get("ftype")).collect(Collectors.toList());
    }

    @Test
    void withoutTableOnlyTips() {
        FormView view = HostTestSupport.open("bd_acct_ctrl_checker");
        view.item("repeat");
        assertTrue(HostTestSupport.showed(view, "tip: 请选择要检查的科目表。"));
    }
}
