/*
 * Inserts, with raw SQL through HostTestSupport, a three-level org chain, one account table, two
 * assist item types and five account rows in that table. Call it after HostTestSupport.reset so
 * the rows land in an empty database. Accounts 11, 21 and 31 share master 11 as one account 1001
 * created in three orgs. Accounts 22 and 23 carry different masters under the same number 1002 in
 * org 200.
 */
package kd.fi.bd.accounthealth;

import kd.bos.host.HostTestSupport;

/**
 * Orgs 100 > 200 > 300 (accounting view 10) and account table TABLE: org 100's account 1001 has
 * assist item 1, org 200's has items 1 and 2, org 300's has item 1; org 200 holds 1002 twice.
 */
public final class AccountHealthTestData {
    /**
     * A fixed id that tests can filter by; every inserted account row carries it as
     * faccounttableid.
     */
    public static final long TABLE = 1834567890123456789L;

    private AccountHealthTestData() {
    }

    public static void insert() {
        // Each structure row names its parent in view 10, with 0 marking the root, which is where
        // BDUtil.getAllSuperiorOrgIds stops climbing. Every account is valid from 1900-01-01 to
        // 2999-12-31, so any check date falls inside it.
        HostTestSupport.sql(
                "insert into t_org_org (fid, fnumber) values (100, 'G'), (200, 'S1'), (300, 'S2')",
                "insert into t_org_org_l (fid, flocaleid, fname) values (100, 'zh_CN', '集团'), (200, 'zh_CN', '子公司'), (300, 'zh_CN', '孙公司')",
                "insert into t_org_viewschema (fid, fnumber) values (10, '10')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid) values (1, 100, 0, 10), (2, 200, 100, 10), (3, 300, 200, 10)",
                "insert into t_bd_accounttable (fid, fnumber) values (" + TABLE + ", 'T1')",
                "insert into t_bd_asstacttype (fid, fnumber) values (1, 'D'), (2, 'C')",
                "insert into t_bd_asstacttype_l (fid, flocaleid, fname) values (1, 'zh_CN', '部门'), (2, 'zh_CN', '客户')",
                "insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fcreateorgid, flongnumber, flevel, fisleaf,"
                        + " fstartdate, fenddate) values (11, '1001', 11, " + TABLE + ", 100, '1001', 1, '1', '1900-01-01', '2999-12-31'),"
                        + " (21, '1001', 11, " + TABLE + ", 200, '1001', 1, '1', '1900-01-01', '2999-12-31'),"
                        + " (31, '1001', 11, " + TABLE + ", 300, '1001', 1, '1', '1900-01-01', '2999-12-31'),"
                        + " (22, '1002', 22, " + TABLE + ", 200, '1002', 1, '1', '1900-01-01', '2999-12-31'),"
                        + " (23, '1002', 23, " + TABLE + ", 200, '1002', 1, '1', '1900-01-01', '2999-12-31')",
                "insert into t_bd_account_l (fid, flocaleid, fname, ffullname) values (11, 'zh_CN', '现金', '现金'),"
                        + " (21, 'zh_CN', '现金', '现金'), (31, 'zh_CN', '现金', '现金'), (22, 'zh_CN', '银行', '银行'), (23, 'zh_CN', '银行', '银行')",
                "insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid) values (1, 11, 1, 1), (2, 21, 1, 1),"
                        + " (3, 21, 2, 2), (4, 31, 1, 1)");
    }
}
