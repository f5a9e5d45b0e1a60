/*
 * Checks through BaseDataAssign how assigning and unassigning bd_accountview accounts is filtered.
 * Assignment is refused to an org that already holds a clashing number, or when the account's tree
 * would be incomplete there. Unassignment is refused for an account that a voucher entry refers
 * to. Fixtures come from AssignTestData.setUp, with more rows inserted before each step. Each call
 * returns one line per account and org pair, ordered by account first and then by org in the order
 * given.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.host.BaseDataAssign;
import kd.bos.host.HostTestSupport;
import kd.fi.bd.formplugin.bdctrl.AssignTestData;

class AccountCtrlPluginTest {

    @Test
    void assignRefusesTakenNumbersAndBrokenTreesAndUnassignRefusesAccountsInUse() {
        AssignTestData.setUp();
        // Org C has its own 1002; 100102 (13) is a leaf under 1001.
        HostTestSupport.sql("insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fcreateorgid, flongnumber,"
                        + " flevel, fisleaf) values (13, '100102', 13, " + AssignTestData.TABLE + ", 100, '1001_100102', 2, '1'),"
                        + " (25, '1002', 25, " + AssignTestData.TABLE + ", 400, '1002', 1, '1')",
                "insert into t_bd_account_u (fdataid, fuseorgid) values (25, 400)");
        // Org 400 already uses row 25, numbered 1002, so accounts 11, 12 and 14 are each refused
        // there. Org 300 takes all three, which shows the refusal is decided per org and not per
        // account.
        assertEquals(List.of("11 to org 400: refused, a number is already assigned to the org", "11 to org 300: assigned",
                "12 to org 400: refused, a number is already assigned to the org", "12 to org 300: assigned",
                "14 to org 400: refused, a number is already assigned to the org", "14 to org 300: assigned"),
                BaseDataAssign.assign("bd_accountview", List.of(11L, 12L, 14L), List.of(400L, 300L), 100L));
        // Account 13 is a level-2 leaf with long number 1001_100102. Assigning it alone to org 300
        // is refused as an incomplete tree.
        assertEquals(List.of("13 to org 300: refused, incomplete account tree"),
                BaseDataAssign.assign("bd_accountview", List.of(13L), List.of(300L), 100L));

        // Org A, a business unit with a book, has a voucher on 100101.
        HostTestSupport.sql("insert into t_bd_accountbooks (fid, forgid, fisbizunit) values (90, 200, '1')",
                "insert into t_gl_voucher (fid, forgid) values (80, 200)",
                "insert into t_gl_voucherentry (fentryid, fid, forgid, faccountid) values (81, 80, 200, 12)");
        // Account 12 is refused because voucher entry 81 of org 200 points at it, and org 200 has
        // business-unit book 90. Account 14 has no entry and is unassigned.
        assertEquals(List.of("12 from org 200: refused by AccountCtrlPlugin", "14 from org 200: unassigned"),
                BaseDataAssign.unassign("bd_accountview", List.of(12L, 14L), List.of(200L)));
        // Org 200 still uses 11 and the refused 12, while its use row for 14 is gone.
        assertEquals(List.of(Map.of("fdataid", 11L), Map.of("fdataid", 12L)),
                HostTestSupport.rows("select fdataid from t_bd_account_u where fuseorgid = 200 order by fdataid"));
    }
}
