/*
 * Exercises the check run before adding child account 1001.01 under account 1001. The account is
 * created by org 100 in an org tree A, B, C of ids 100, 101 and 102. The outcome depends on three
 * things. First, whether subordinate orgs still use the parent account. Second, whether a
 * subordinate voucher on it is dated after the child's start date of 2024-06-01. Third, whether a
 * subordinate org already holds a later version with the same master id. The test edits the
 * database step by step and re-runs a fresh check through assertResult after each change.
 */
package kd.fi.bd.formplugin.account.autoversion.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostTestSupport;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.formplugin.account.autoversion.check.vo.QueryParam;

class HasBizOrAlreadyVersionedBySubOrgCheckTest {

    @BeforeEach
    void setUp() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_org_viewschema (fid, fnumber) values (10, '10')",
                "insert into t_org_org (fid, fnumber) values (100, 'A'), (101, 'B'), (102, 'C')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid, flevel, flongnumber) values"
                        + " (1, 100, 0, 10, 1, 'A'), (2, 101, 100, 10, 2, 'A!B'), (3, 102, 101, 10, 3, 'A!B!C')",
                "insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fcreateorgid, fisleaf, fstartdate) values"
                        + " (11, '1001', 11, 1, 100, '1', '2024-01-01')",
                "insert into t_bd_account_u (fdataid, fuseorgid) values (11, 100), (11, 101), (11, 102)",
                "insert into t_bd_accountusereg (fdataid, fuseorgid) values (11, 101), (11, 102)");
    }

    @Test
    void checkRefusesVersionedOrBusyParentsAndFlagsAssignment() {
        // Subordinate orgs use the parent's account: the new child must be assigned to them.
        assertResult(true, null, true);
        // Once org 100 alone uses the account, nothing needs assigning: the check still passes,
        // but needAssign turns false.
        HostTestSupport.sql("delete from t_bd_account_u where fuseorgid <> 100");
        assertResult(true, null, false);

        // A voucher line at org 102 dated 2024-03-01 lies before the child's start of 2024-06-01,
        // so it does not block. The result asks for assignment again.
        HostTestSupport.sql("insert into t_gl_voucher (fid, forgid, fbookeddate) values (1, 102, '2024-03-01')",
                "insert into t_gl_voucherentry (fentryid, fid, forgid, faccountid) values (1, 1, 102, 11)");
        assertResult(true, null, true);

        // Moving the voucher to 2024-07-01, after the child's start, fails the check with the
        // business-data message and no assignment.
        HostTestSupport.sql("update t_gl_voucher set fbookeddate = '2024-07-01'");
        assertResult(false, "1001科目在当前组织或下级组织有凭证或初始化余额数据，不允许直接新增下级，请先删除凭证或初始化余额数据后再新增，或通过版本化新增下级科目。", false);

        // A second row with master 11, created by org 102 and starting 2024-08-01, is a sub-org
        // version. The check now fails with the versioned message, even though the voucher is
        // still present.
        HostTestSupport.sql("insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fcreateorgid, fstartdate) values"
                + " (15, '1001', 11, 1, 102, '2024-08-01')");
        assertResult(false, "1001下级组织已对该科目进行版本化，当前期间无法再次版本化。", false);
        HasBizOrAlreadyVersionedBySubOrgCheck check = new HasBizOrAlreadyVersionedBySubOrgCheck(newChild());
        check.check();
        // isVersioned is true only when the given org set contains 102, the org that created the
        // version.
        assertFalse(check.isVersioned(Set.of(101L)));
        assertTrue(check.isVersioned(Set.of(101L, 102L)));

        // Moving the version's start to 2024-03-01 and deleting the voucher lines lets the check
        // pass with assignment again.
        HostTestSupport.sql("update t_bd_account set fstartdate = '2024-03-01' where fid = 15", "delete from t_gl_voucherentry");
        assertResult(true, null, true);
    }

    @Test
    void queryAssignOrgIdByMasterIdReadsTheUseRegistrations() {
        // The given SQL is run with the query parameters, and its fuseorgid column is collected
        // into a set. Of the registered orgs 101 and 102, only 102 is in the passed org list, so
        // the result is {102}.
        Set<Object> orgIds = HasBizOrAlreadyVersionedBySubOrgCheck.queryAssignOrgIdByMasterId(
                "select reg.fuseorgid from t_bd_account a inner join t_bd_accountusereg reg on reg.fdataid = a.fid ",
                "fuseorgid", new QueryParam(11L, 1L, List.of(100L, 102L)));
        assertEquals(Set.of(102L), orgIds);
    }

    /**
     * A new check is built on every call so that no state from an earlier run carries over.
     * needAssign and isVersionAddLeaf must agree at every step.
     */
    private static void assertResult(boolean success, String msg, boolean needAssign) {
        VersionBizCheckRst rst = new HasBizOrAlreadyVersionedBySubOrgCheck(newChild()).check();
        assertEquals(success, rst.isSuccess());
        assertEquals(msg, rst.getMsg());
        assertEquals(needAssign, rst.isNeedAssign());
        assertEquals(needAssign, rst.isVersionAddLeaf());
    }

    private static DynamicObject newChild() {
        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("bd_accountview");
        account.set("number", "1001.01");
        account.set("parent", BusinessDataServiceHelper.loadSingle(11L, "bd_accountview"));
        account.set("createorg", BusinessDataServiceHelper.loadSingle(100L, "bos_org"));
        account.set("accounttable_id", 1L);
        account.set("startdate", java.sql.Date.valueOf("2024-06-01"));
        return account;
    }
}
