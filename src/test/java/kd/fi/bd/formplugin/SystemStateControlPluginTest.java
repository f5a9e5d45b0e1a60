/*
 * Seeds orgs, periods, account-book types, books, a close-day record, an accounting system with
 * two entries and one system-status row, then opens the system-state dashboard and reads its entry
 * grid. The first grid shows org 100's book, then orgs 300 and 500, which are linked to org 100
 * through accounting-system entries, and then org 200. Book 13 (start period 0) and book 14
 * (second book type) add no rows. Setting the org and org-type fields afterwards narrows the grid,
 * and the org picker follows the chosen type.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class SystemStateControlPluginTest {

    @Test
    void dashboardListsStartedBooksWithTheirLinkedOrgsAndFiltersByType() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_org_org (fid, fnumber, fisaccounting, fisasset) values"
                + " (100, 'A', '1', '0'), (200, 'B', '1', '0'), (300, 'C', '0', '1'), (400, 'D', '1', '0'), (500, 'E', '0', '0')",
                "insert into t_bd_period (fid, fnumber) values (1, '2024-01'), (6, '2024-06')",
                "insert into t_bd_accountbookstype (fid, fnumber, faccounttype) values (1, 'main', '1'), (2, 'sub', '2')",
                "insert into t_bd_accountbooks (fid, forgid, fbookstypeid, fstartperiodid, fcurperiodid) values"
                + " (11, 100, 1, 1, 6), (12, 200, 1, 1, 1), (13, 400, 1, 0, 0), (14, 200, 2, 1, 6)",
                "insert into t_gl_closebooktimedata (fid, fcompanyid, fcloseday) values (1, 100, 15)",
                "insert into t_bd_accountingsys (fid, fnumber) values (1, 'sys')",
                "insert into t_bd_accountingsysentry (fentryid, fid, fseq, ffromorgid, ftoorgid, forgtype) values"
                + " (1, 1, 1, 300, 100, '09'), (2, 1, 2, 500, 100, '02')",
                "insert into t_bd_systemstatus (fid, forgid, forgtype, fstartperiodid, fcurperiodid) values (1, 300, '09', 1, 6)");
        FormView form = HostTestSupport.open("bd_systemstate");
        assertEquals("10 10", form.getModel().getValue("orgtype1") + " " + form.getModel().getValue("orgtype2"));
        // The enable text reports 2, which matches the two general-ledger rows in the grid (orgs
        // 100 and 200).
        assertTrue(HostTestSupport.showed(form, "text glenable: 2"));
        assertTrue(HostTestSupport.showed(form, "chart piechartap"));
        // Each string is org id, type text, start period and current period. Org 300 takes 1 and 6
        // from its system-status row. Org 500 has no such row, so both its periods are 0. Org 200
        // appears once, with period 1 from book 12.
        assertEquals(List.of("100 总账 1 6", "300 资产 1 6", "500 采购 0 0", "200 总账 1 1"), grid(form));
        Date settle = (Date) form.getModel().getEntryEntity("entryentity").get(0).get("settle");
        // Org 100 has a close-day record of 15, so its settle date falls on day 15. The second
        // row, org 300, has no record and its settle stays null.
        assertEquals(15, settle.toInstant().atZone(ZoneId.systemDefault()).getDayOfMonth());
        assertNull(form.getModel().getEntryEntity("entryentity").get(1).get("settle"));

        // Picking org 200 leaves only its own row; the orgs linked to org 100 drop out.
        form.set("org2", 200L);
        assertEquals(List.of("200 总账 1 1"), grid(form));
        // With org type "09" only org 300 remains, whose entry and status row both carry type 09.
        // The picker for org2 then offers that org alone.
        form.set("orgtype2", "09");
        assertEquals(List.of("300 资产 1 6"), grid(form));
        FormView picker = form.f7("org2");
        assertEquals(List.of(300L), picker.rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));

        // With the org type cleared, f7 returns null instead of a picker, and the form reports
        // that the picker was cancelled.
        form.set("orgtype2", "");
        assertNull(form.f7("org2"));
        assertTrue(HostTestSupport.showed(form, "picker cancelled: org2"));
    }

    /**
     * Renders each entry row as org id, org type, start period id and current period id joined by
     * spaces, so a whole grid can be compared as one list.
     */
    private static List<String> grid(FormView form) {
        return form.getModel().getEntryEntity("entryentity").stream().map(row -> row.getLong("org_id") + " "
                + row.getString("orgtype") + " " + row.getLong("startperiod_id") + " " + row.getLong("curperiod_id"))
                .collect(Collectors.toList());
    }
}
