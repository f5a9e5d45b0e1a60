/*
 * Checks that AccountEditAttributeManager.enableManageBySubOrgOrSubAccount disables the account
 * form's attribute fields that subordinate data pins down. The fixture puts org 101 under org 100
 * in view 10. Account 1001 (row 11, org 100) gets child accounts 12 (org 100) and 13 (org 101),
 * and org 101 also uses its own 1001 row 21 with different flags. The test opens row 11 and
 * collects which KEYS end up disabled.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.HostTestSupport;

class AccountEditAttributeManagerTest {
    /**
     * The filtered result keeps this order, so the expected list must follow it.
     */
    private static final List<String> KEYS = List.of("ismanual", "isallowca", "acnotice", "ischangecurrency", "isjournal",
            "accrualdirection", "isqty", "measureunit", "measureunitgroup", "nocurrency", "descurrency");

    @BeforeEach
    void setUp() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_org_viewschema (fid, fnumber) values (10, '10')",
                "insert into t_org_org (fid, fnumber) values (100, 'A'), (101, 'B')",
                "insert into t_bd_accounttable (fid, fnumber) values (1, 'T1')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid, flevel, flongnumber) values"
                        + " (1, 100, 0, 10, 1, 'A'), (2, 101, 100, 10, 2, 'A!B')",
                "insert into t_bd_account (fid, fnumber, faccounttableid, fuseorgid, fparentid, flevel, flongnumber, fisqty,"
                        + " facnotice, fischangecurrency, fisjournal, fismanual, fisallowca, faccrualdirection, facctcurrency) values"
                        + " (11, '1001', 1, 100, 0, 1, '1001', '1', '1', '1', '1', '0', '0', 'debit', 'nocurrency'),"
                        + " (12, '1001.01', 1, 100, 11, 2, '1001_01', '1', '1', '1', '1', '0', '1', 'debit', 'nocurrency'),"
                        + " (13, '1001.02', 1, 101, 11, 2, '1001_02', '1', '1', '1', '1', '1', '0', 'debit', 'nocurrency'),"
                        + " (21, '1001', 1, 101, 0, 1, '1001', '0', '1', '1', '1', '0', '0', 'nocontrol', 'descurrency')",
                "insert into t_bd_account_u (fdataid, fuseorgid) values (11, 100), (12, 100), (13, 101), (21, 101)");
    }

    @Test
    void subordinateAccountsDisableTheAttributesTheyFix() {
        FormView view = Host.open("bd_accountview", 11L, null);
        // The manager works on an AccountEditView that wraps the open view together with its model
        // and page cache.
        new AccountEditAttributeManager().enableManageBySubOrgOrSubAccount(
                new AccountEditView(view, view.getModel(), view.getPageCache()));
        // Six fields are disabled here, while ismanual, acnotice, ischangecurrency, isjournal and
        // descurrency stay enabled.
        assertEquals(List.of("isallowca", "accrualdirection", "isqty", "measureunit", "measureunitgroup", "nocurrency"),
                KEYS.stream().filter(k -> !view.isEnabled(k)).collect(Collectors.toList()));
    }
}
