/*
 * Builds the org tree, account table, accounts, assignments, permission and query limit that the
 * bdctrl tests share. setUp resets the host and then inserts everything in one sql call, so tests
 * call it first and add their own rows afterwards.
 */
package kd.fi.bd.formplugin.bdctrl;

import kd.bos.host.HostTestSupport;

/**
 * Orgs 100 > 200 > 300 and 100 > 400 (view 10; all but 400 control units), the account table
 * TABLE of org 100 with 1001 (11) > 100101 (12) and 1002 (14), assigned by 100 to 200, and 1002
 * also to 300. User 1001 may unassign on org 100. The assign query lists at most 4 rows.
 */
public final class AssignTestData {
    /**
     * Used inside the inserts, and passed by tests as accTableId and as part of the assign lock
     * key.
     */
    public static final long TABLE = 5000000010L;

    private AssignTestData() {
    }

    public static void setUp() {
        HostTestSupport.reset(1001, 100);
        // t_bd_ctrlview ties bd_accountview to view 10. 1001 has fisleaf '0' because 100101 sits
        // below it through the long number '1001_100101'. In t_bd_accountusereg, org 100's rows
        // carry fisassign '0' as the creator's own and the rest '1' as assigned, and
        // t_bd_account_u repeats the same seven pairs. The last two rows store the query limit
        // parameter with value '4'.
        HostTestSupport.sql("insert into t_org_org (fid, fnumber) values (100, 'G'), (200, 'A'), (300, 'B'), (400, 'C')",
                "insert into t_org_org_l (fid, flocaleid, fname) values (100, 'zh_CN', 'Group'), (200, 'zh_CN', 'Org A'),"
                + " (300, 'zh_CN', 'Org B'), (400, 'zh_CN', 'Org C')",
                "insert into t_org_viewschema (fid, fnumber) values (10, '10')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid, fisctrlunit, flevel) values"
                + " (1, 100, 0, 10, '1', 1), (2, 200, 100, 10, '1', 2), (3, 300, 200, 10, '1', 3), (4, 400, 100, 10, '0', 2)",
                "insert into t_bd_ctrlview (fentitynumber, fctrlviewid) values ('bd_accountview', 10)",
                "insert into t_bd_accounttable (fid, fnumber, forgid) values (" + TABLE + ", 'T1', 100)",
                "insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fcreateorgid, flongnumber, flevel,"
                + " fisleaf, fenddate) values (11, '1001', 11, " + TABLE + ", 100, '1001', 1, '0', '2999-12-31'),"
                + " (12, '100101', 12, " + TABLE + ", 100, '1001_100101', 2, '1', '2999-12-31'),"
                + " (14, '1002', 14, " + TABLE + ", 100, '1002', 1, '1', '2999-12-31')",
                "insert into t_bd_account_l (fid, flocaleid, fname, ffullname) values (11, 'zh_CN', 'Cash', 'Cash'),"
                + " (12, 'zh_CN', 'RMB', 'Cash_RMB'), (14, 'zh_CN', 'Bank', 'Bank')",
                "insert into t_bd_accountusereg (fdataid, fuseorgid, fcreateorgid, fadminorgid, fassignorgid, fisassign) values"
                + " (11, 100, 100, 100, 100, '0'), (12, 100, 100, 100, 100, '0'), (14, 100, 100, 100, 100, '0'),"
                + " (11, 200, 100, 100, 100, '1'), (12, 200, 100, 100, 100, '1'),"
                + " (14, 200, 100, 100, 100, '1'), (14, 300, 100, 100, 100, '1')",
                "insert into t_bd_account_u (fdataid, fuseorgid) values (11, 100), (12, 100), (14, 100),"
                + " (11, 200), (12, 200), (14, 200), (14, 300)",
                "insert into t_perm_userperm (fid, fuserid, forgid, fappid, fentitynumber, fpermitemid) values"
                + " (1, 1001, 100, 'fibd', 'bd_accountview', '80513209000000ac')",
                "insert into t_fa_billparam_type (fid, fnumber) values (101, 'fi.bd.account.query.assign.limitsiz')",
                "insert into t_fa_billparam (fid, fbizappid, fparamtypeid, fvalue) values (101, 'P9H6JC5EVP1', 101, '4')");
    }
}
