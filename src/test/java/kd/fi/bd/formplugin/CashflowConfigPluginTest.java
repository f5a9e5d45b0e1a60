/*
 * Checks the bd_cashflowconfig form, which lists accounting orgs' books and lets the user change
 * each book's localset flag and localsetdate. Saving writes only the allowed changes to
 * t_bd_accountbooks and reports each refused org in a confirm message. Selecting a row sets the
 * minimum localsetdate from the book's cash-flow init period, or from its current period when the
 * init period is 0. open rebuilds the fixture for each test.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class CashflowConfigPluginTest {

    /** Orgs 100, 200, 250 and 300 are permitted; 300 has no cash-flow init period; 400 is not permitted. */
    private static FormView open() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_org_org (fid, fnumber, fisaccounting) values"
                + " (100, 'A', '1'), (200, 'B', '1'), (250, 'C', '1'), (300, 'D', '1'), (400, 'E', '1')",
                "insert into t_org_org_l (fid, flocaleid, fname) values (200, 'zh_CN', 'Org B'), (250, 'zh_CN', 'Org C')",
                "insert into t_bd_period (fid, fnumber, fperiodtypeid, fbegindate, fenddate) values"
                + " (1, '01', 1, '2024-01-01', '2024-01-31'), (2, '02', 1, '2024-02-01', '2024-02-29'), (3, '03', 1, '2024-03-01', '2024-03-31')",
                "insert into t_bd_accountbooks (fid, forgid, fbookstypeid, fperiodtypeid, fcurperiodid, fcashinitperiodid, flocalset, flocalsetdate) values"
                + " (11, 100, 1, 1, 3, 2, '1', '2024-02-01'), (12, 200, 1, 1, 3, 1, '0', null), (13, 250, 1, 1, 3, 1, '1', '2024-01-01'),"
                + " (14, 300, 1, 1, 3, 0, '0', null), (15, 400, 1, 1, 3, 1, '0', null)",
                "insert into t_perm_userperm (fid, fuserid, forgid, fappid, fentitynumber, fpermitemid) values"
                + " (1, 1001, 100, 'gl', 'gl_accountbook', 'new'), (2, 1001, 200, 'gl', 'gl_accountbook', 'new'),"
                + " (3, 1001, 250, 'gl', 'gl_accountbook', 'new'), (4, 1001, 300, 'gl', 'gl_accountbook', 'new')",
                "insert into t_gl_voucher (fid, forgid, fperiodid, fbookeddate) values (1, 200, 3, '2024-03-10')",
                "insert into t_gl_voucherentry (fentryid, fid, forgid, fperiodid, fmaincfitemid) values (1, 1, 200, 3, 77)");
        return HostTestSupport.open("bd_cashflowconfig");
    }

    @Test
    void saveWritesAllowedDesignationsAndListsRefusedOrgs() {
        FormView form = open();
        // Org 300, with no init period, and org 400, with no permission, are not listed.
        assertEquals(List.of(100L, 200L, 250L), form.getModel().getEntryEntity("entry").stream()
                .map(row -> row.getLong("org_id")).collect(Collectors.toList()));

        // Row 0 (org 100) only moves its date, row 1 (org 200) turns localset on from 2024-02-15,
        // and row 2 (org 250) turns it off.
        form.set("localsetdate", "2024-02-20", 0);
        form.set("localset", true, 1);
        form.set("localsetdate", "2024-02-15", 1);
        form.set("localset", false, 2);
        form.operate("save");
        // One org succeeds and two fail: org 250 for turning localset off, and org 200 because
        // voucher 1, carrying a main cash-flow item, is dated 2024-03-10, after its new date.
        assertTrue(HostTestSupport.showed(form, "confirm: 成功1个组织，失败2个组织。"));
        assertTrue(HostTestSupport.showed(form, "Org C：不允许由本方指定改为对方指定。"));
        assertTrue(HostTestSupport.showed(form, "Org B：2024-02-15设置日期之后存在现金流量业务"));
        // Org 100 now stores 2024-02-20. Orgs 200 and 250 keep their old '0' with no date and '1'
        // with 2024-01-01.
        assertEquals("1 2024-02-20 00:00:00.0 0 null 1 2024-01-01 00:00:00.0", HostTestSupport.rows(
                "select flocalset, flocalsetdate from t_bd_accountbooks where forgid in (100, 200, 250) order by forgid").stream()
                .map(row -> row.get("flocalset") + " " + row.get("flocalsetdate")).collect(Collectors.joining(" ")));
    }

    @Test
    void minDateFallsBackToTheCurrentPeriodWithoutCashflowInitPeriod() {
        FormView form = open();
        form.select("entry", 1);
        // Row 1 is org 200, whose init period 1 begins on 2024-01-01.
        assertEquals("min date localsetdate: 2024-01-01", lastMinDate(form));
        form.set("org", 300L, 1);
        form.select("entry", 1);
        // Org 300's init period is 0, so the minimum falls back to its current period 3, which
        // begins on 2024-03-01.
        assertEquals("min date localsetdate: 2024-03-01", lastMinDate(form));
    }

    private static String lastMinDate(FormView form) {
        // Each selection logs another min date line, so only the last one is checked.
        List<String> lines = form.shown().stream().filter(line -> line.startsWith("min date")).collect(Collectors.toList());
        return lines.get(lines.size() - 1);
    }
}
