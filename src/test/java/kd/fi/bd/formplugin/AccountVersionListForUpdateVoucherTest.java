/*
 * Checks the guards on the updatevoucher operation of the account-version list. An org and an
 * account table must both be chosen through the custom filter, and the org must be a leaf of the
 * default view. The distributed lock fi/bd/updatevoucher/<org>/<table> must also be free. The
 * second test defines a form that lists LockProbe ahead of AccountVersionListForUpdateVoucher, to
 * see the lock held during the run and gone afterwards. search sets the filter, and last reads
 * entries from the shown log.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dlock.DLock;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;
import kd.bos.list.plugin.AbstractListPlugin;

class AccountVersionListForUpdateVoucherTest {

    @Test
    void updateVoucherNeedsADetailOrgAndTableAndAFreeLock() {
        HostTestSupport.reset(1001, 100);
        // Org 200 is a non-leaf root of default view 10 and org 100 is its leaf child, giving one
        // detail org and one non-detail org.
        HostTestSupport.sql("insert into t_org_org (fid, fnumber) values (100, 'A'), (200, 'G')",
                "insert into t_org_viewschema (fid, fnumber, fisdefault) values (10, '10', '1')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid, fisleaf) values (1, 200, 0, 10, '0'), (2, 100, 200, 10, '1')",
                "insert into t_bd_accounttable (fid, fnumber, forgid) values (10, 'T', 200)",
                "insert into t_bd_account (fid, fnumber, faccounttableid, fuseorgid) values (1001, '1001', 10, 100), (2001, '2001', 10, 200)");
        FormView list = HostTestSupport.open("bd_accountversion_updatevoucher");
        list.operate("updatevoucher");
        // Before any search neither an org nor a table is chosen, so an error notification is
        // shown.
        assertTrue(HostTestSupport.showed(list, "error notification: 请先选择组织和科目表。"));

        search(list, 100L);
        list.operate("updatevoucher");
        // With leaf org 100 and table 10 the operation goes ahead, carrying both ids as variables
        // in the entry two back from the end of the log.
        assertEquals("operation updatevoucher variables: {accounttable=10, useorg=100}", last(list, 2));
        search(list, 200L);
        list.operate("updatevoucher");
        // Org 200 has fisleaf '0', so it is turned away as not a detail org and the operation is
        // cancelled.
        assertEquals("error notification: 请选择明细组织", last(list, 2));
        assertEquals("operation updatevoucher: cancelled", last(list, 1));

        search(list, 100L);
        // The test itself holds the lock for org 100 and table 10, so the plug-in cannot take it.
        // try-with-resources closes the lock once the operation has run.
        try (DLock running = DLock.create("fi/bd/updatevoucher/100/10")) {
            assertTrue(running.tryLock());
            list.operate("updatevoucher");
        }
        assertEquals("error notification: 当前 组织+科目表 正在进行更新凭证，请稍后再试。", last(list, 2));
        assertEquals("operation updatevoucher: cancelled", last(list, 1));
    }

    /** Listed before the plug-in: its afterDoOperation sees whether the lock is still held once the operation has run. */
    public static class LockProbe extends AbstractListPlugin {
        @Override
        public void afterDoOperation(AfterDoOperationEventArgs args) {
            // A non-null lock info means the lock is still held when this listener runs.
            getView().showMessage("locked: " + (DLock.getLockInfo("fi/bd/updatevoucher/100/10") != null));
        }
    }

    @Test
    void lockIsHeldWhileTheUpdateRunsAndFreedAfter() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_org_viewschema (fid, fnumber, fisdefault) values (10, '10', '1')",
                "insert into t_org_structure (fid, forgid, fparentid, fviewid, fisleaf) values (2, 100, 0, 10, '1')");
        HostTestSupport.defineForm("test_updatevoucher", "{\"entity\": \"bd_accountview\", \"list\": true, \"plugins\": [\""
                + LockProbe.class.getName() + "\", \"" + AccountVersionListForUpdateVoucher.class.getName() + "\"]}");
        FormView list = HostTestSupport.open("test_updatevoucher");
        search(list, 100L);
        list.operate("updatevoucher");
        // The probe saw the lock held after the operation ran, and once operate returns no lock
        // info remains.
        assertEquals("message: locked: true", last(list, 1));
        assertNull(DLock.getLockInfo("fi/bd/updatevoucher/100/10"));
    }

    private static void search(FormView list, long org) {
        // Filters on use org org and always on account table 10.
        list.search(Map.of("customfilter", List.of(Map.of("FieldName", List.of("useorg.id"), "Value", List.of(org)),
                Map.of("FieldName", List.of("accounttable.id"), "Value", List.of(10L)))));
    }

    /**
     * Returns the entry back positions from the end of the shown log, so 1 is the latest.
     */
    private static String last(FormView list, int back) {
        return list.shown().get(list.shown().size() - back);
    }
}
