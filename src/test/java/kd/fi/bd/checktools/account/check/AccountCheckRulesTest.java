/*
 * Checks that each account check type reports exactly the account rows built to break it, and
 * nothing else, for account table 1. The test wipes the host and inserts orgs 100 > 200, fifteen
 * account rows and their usage, assist and voucher rows. It then runs every check type and
 * compares the combined "org number" strings as one ordered list.
 */
package kd.fi.bd.checktools.account.check;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.host.HostTestSupport;

class AccountCheckRulesTest {

    /** One account (or use) per rule that breaks it, in table 1 of orgs 100 > 200. */
    @Test
    void eachRuleFindsItsAccount() {
        // Wipes the database and host and makes user 1001 in org 100 current before any insert.
        HostTestSupport.reset(1001, 100);
        String cols = "insert into t_bd_account (fid, fnumber, fmasterid, faccounttableid, fcreateorgid, fparentid, flongnumber, flevel,"
                + " fisleaf, fstartdate, fenddate, fdc, fiscash, fisjournal) values ";
        // A validity span wide enough to cover any check date.
        String now = "'1900-01-01', '2999-12-31'";
        // Rows pair with the labels in the assertion: 2001 is flagged leaf yet is the parent of
        // 200101, and 2002 is non-leaf with no child. 2003 points at parent 999, which no row has,
        // and 2004 is level 2 with parent 0. 2005 is cash but not journal and has a use row in org
        // 200. 2006 carries assist item 5 twice and is assigned to 200. The two 2007 versions
        // share master 8 with overlapping dates. 2008 is non-leaf yet holds a voucher entry. The
        // two 2009 rows share a master but differ in fdc.
        HostTestSupport.sql("insert into t_org_structure (fid, forgid, fparentid, fviewid) values (1, 100, 0, 10), (2, 200, 100, 10)",
                cols + "(1, '2001', 1, 1, 100, 0, '2001', 1, '1', " + now + ", '1', '0', '0'),"
                        + " (2, '200101', 2, 1, 100, 1, '2001.200101', 2, '1', " + now + ", '1', '0', '0'),"
                        + " (3, '2002', 3, 1, 100, 0, '2002', 1, '0', " + now + ", '1', '0', '0'),"
                        + " (4, '2003', 4, 1, 100, 999, '2003', 2, '1', " + now + ", '1', '0', '0'),"
                        + " (5, '2004', 5, 1, 100, 0, '2004', 2, '1', " + now + ", '1', '0', '0'),"
                        + " (6, '2005', 6, 1, 100, 0, '2005', 1, '1', " + now + ", '1', '1', '0'),"
                        + " (7, '2006', 7, 1, 100, 0, '2006', 1, '1', " + now + ", '1', '0', '0'),"
                        + " (8, '2007', 8, 1, 100, 0, '2007', 1, '1', '2020-01-01', '2999-12-31', '1', '0', '0'),"
                        + " (9, '2007', 8, 1, 100, 0, '2007', 1, '1', '1900-01-01', '2021-01-01', '1', '0', '0'),"
                        + " (10, '2008', 10, 1, 100, 0, '2008', 1, '0', " + now + ", '1', '0', '0'),"
                        + " (11, '200801', 11, 1, 100, 10, '2008_200801', 2, '1', " + now + ", '1', '0', '0'),"
                        + " (12, '2009', 12, 1, 100, 0, '2009', 1, '1', " + now + ", '1', '0', '0'),"
                        + " (13, '2009', 12, 1, 200, 0, '2009', 1, '1', " + now + ", '-1', '0', '0'),"
                        + " (14, '2010', 14, 1, 100, 0, '2010', 1, '1', " + now + ", '1', '0', '0'),"
                        + " (15, '2010', 15, 1, 200, 0, '2010', 1, '1', " + now + ", '1', '0', '0')",
                "insert into t_bd_account_l (fid, flocaleid, fname, ffullname) values (1, 'zh_CN', 'A', 'A')",
                "insert into t_bd_accountasstactitem (fentryid, fid, fseq, fasstactitemid) values (1, 7, 1, 5), (2, 7, 2, 5)",
                "insert into t_gl_voucher (fid, forgid) values (1, 100)",
                "insert into t_gl_voucherentry (fentryid, fid, faccountid) values (1, 1, 10)",
                "insert into t_bd_account_u (fdataid, fuseorgid) values (6, 200), (14, 200), (15, 200)",
                "insert into t_bd_accountusereg (fdataid, fuseorgid, fisassign) values (7, 200, '1'), (14, 200, '1')");
        List<String> found = new ArrayList<>();
        for (AccountCheckType type : AccountCheckType.values()) {
            // Table id 1L matches faccounttableid of every inserted account.
            AccountCheckRules.find(type, 1L, null).forEach(f -> found.add(f.getOrgId() + " " + f.getNumber()));
        }
        // The order comes from AccountCheckType.values() and each rule's own output. 2010 appears
        // twice because rows 14 and 15 have different masters and creating orgs 100 and 200, yet
        // both have a use row in org 200.
        assertEquals(List.of("100 2001", "100 2002", // HIGHER_AND_LOWER_ISLEAF
                "100 200101", // LONG_NUMBER_NAME
                "100 2003", // DEFECT_REL
                "100 2008", // BIZ_CHECK
                "100 2007", // VERSION_DATE
                "200 2009", // CHECK_PROP
                "100 2004", // CHECK_FIRST_LEVEL_ACC
                "100 2005", // CHECK_JOURNAL
                "200 2005", // CHECK_USERANGE_EXC
                "100 2006", // ASST_REPEAT
                "200 2006", // CHECK_ASSIGN
                "200 2010", "200 2010"), found); // CHECK_USE_EXC
    }
}
