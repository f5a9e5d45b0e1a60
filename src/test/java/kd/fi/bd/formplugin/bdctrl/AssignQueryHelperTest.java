/*
 * Covers the checks that guard unassigning accounts in the bd_assignquery form, using the
 * AssignTestData fixture with ids 11, 12 and 14. The first test meets each refusal in turn (no
 * selection, an assign lock held elsewhere, a versioned first account, no permission) and then
 * reads which refusals were logged. The second sets the fi.bd.account.assign.newmethod property
 * and runs the unassign as a task. It checks that an account with a voucher in an org stays
 * assigned there.
 */
package kd.fi.bd.formplugin.bdctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dlock.DLock;
import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class AssignQueryHelperTest {

    @Test
    void refusesWithoutSelectionPermissionOrLockAndTheFirstVersionedAccount() {
        AssignTestData.setUp();
        FormView view = open();
        view.click("btnunassign");
        assertTrue(HostTestSupport.showed(view, "tip: 请选择要取消分配的数据。"));

        // These two rows are the ones every later click acts on.
        view.select("entryentity", 2, 3);
        // The lock key joins "assignlock" with the account table id. While the lock is held, the
        // click shows the holder's text, and try-with-resources frees the lock right after.
        try (DLock lock = DLock.create("assignlock" + AssignTestData.TABLE, "someone assigns")) {
            lock.tryLock();
            view.click("btnunassign");
        }
        assertTrue(HostTestSupport.showed(view, "tip: someone assigns"));

        // 1002 versioned: a second version of its master at another level.
        HostTestSupport.sql("insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fcreateorgid, flevel)"
                + " values (15, '1002', 14, " + AssignTestData.TABLE + ", 100, 2)");
        view.click("btnunassign");
        assertTrue(HostTestSupport.showed(view, "tip: 不允许取消已做账版本化新增的第一个科目。"));

        // With no permission rows left for user 1001, the click gets the permission tip.
        HostTestSupport.sql("delete from t_perm_userperm");
        view.click("btnunassign");
        assertTrue(HostTestSupport.showed(view, "tip: 用户无取消分配权限。"));
        // Only the lock and permission refusals reach the op log; the selection and versioning
        // tips leave no row.
        assertEquals(List.of("someone assigns", "用户无取消分配权限。"),
                HostTestSupport.rows("select fmessage from t_bd_account_oplog order by fid").stream()
                        .map(row -> row.get("fmessage")).toList());
    }

    @Test
    void theServiceUnassignsButAnAccountWithVouchersOfTheOrg() {
        AssignTestData.setUp();
        // Org 200 gets a business-unit book and voucher 80, whose entry posts to account 14
        // (1002).
        HostTestSupport.sql("insert into t_bd_accountbooks (fid, forgid, fisbizunit) values (90, 200, '1')",
                "insert into t_gl_voucher (fid, forgid) values (80, 200)",
                "insert into t_gl_voucherentry (fentryid, fid, forgid, faccountid) values (81, 80, 200, 14)");
        // The property is cleared in finally so later tests see the default path.
        System.setProperty("fi.bd.account.assign.newmethod", "true");
        try {
            FormView view = open();
            view.select("entryentity", 2, 3);
            view.click("btnunassign");
            view.tick("progressbarap");
                assertTrue(HostTestSupport.showed(view, "operation error: 科目1002在组织Org A已有期初余额、凭证或对账初始化数据，不能取消分配。"));
            // Account 14 keeps org 100 and org 200, where the voucher lives, while its row for 300
            // is gone.
            assertEquals(List.of(Map.of("fuseorgid", 100L), Map.of("fuseorgid", 200L)), HostTestSupport.rows(
                    "select fuseorgid from t_bd_account_u where fdataid = 14 order by fuseorgid"));
        } finally {
            System.clearProperty("fi.bd.account.assign.newmethod");
        }
    }

    private static FormView open() {
        return HostTestSupport.open("bd_assignquery", Map.of("useOrgId", 100L, "accTableId", AssignTestData.TABLE,
                "accNumbers", List.of("1001", "100101", "1002"), "ids", List.of(11L, 12L, 14L)));
    }
}
