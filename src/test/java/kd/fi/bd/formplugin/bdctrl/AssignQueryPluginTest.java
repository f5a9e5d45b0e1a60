/*
 * Tests the assign query form, which lists the use orgs of the given account numbers in table
 * TABLE and unassigns selected rows through a progress task. It relies on AssignTestData and on
 * grid. grid renders each entry as "number useorg dataid" and sorts the lines, so assertions do
 * not depend on entry order.
 */
package kd.fi.bd.formplugin.bdctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class AssignQueryPluginTest {

    @Test
    void listsTheUseOrgsOfTheNumbersAndUnassignsTheSelectedRows() {
        AssignTestData.setUp();
        // The ids give only 11 and 12, yet 1002 is also listed by its number, so four rows appear.
        FormView view = HostTestSupport.open("bd_assignquery", Map.of("useOrgId", 100L, "accTableId", AssignTestData.TABLE,
                "accNumbers", List.of("1001", "100101", "1002"), "ids", List.of(11L, 12L)));
        assertEquals(List.of("1001 Org A 11", "100101 Org A 12", "1002 Org A 14", "1002 Org B 14"), grid(view));
        // Four rows sit exactly at the fixture's limit of 4, so no overflow tip appears.
        assertFalse(HostTestSupport.showed(view, "tip: 查询数据量超出限制，请缩小查询范围。"));
        // The accountview picker offers only the ids that were passed in.
        assertEquals(List.of(11L, 12L), view.f7("accountview").rows().stream().map(DynamicObject::getPkValue)
                .sorted().collect(Collectors.toList()));
        view.set("accountview", List.of(14L));
        assertEquals(List.of("1002 Org A 14", "1002 Org B 14"), grid(view));
        // Restoring all three accounts brings back the full list before the selections below.
        view.set("accountview", List.of(11L, 12L, 14L));

        // 1001 alone: Org A still uses its child 100101.
        view.select("entryentity", 0);
        view.click("btnunassign");
        assertTrue(HostTestSupport.showed(view, "1001科目不能取消，下级组织 Org A 存在下级科目 100101"));

        // Rows 0 and 1 are 1001 and 100101 in Org A, so the parent and its child are unassigned
        // together.
        view.select("entryentity", 0, 1);
        view.click("btnunassign");
        view.tick("progressbarap");
        assertTrue(HostTestSupport.showed(view, "success: 操作成功。"));
        assertEquals(List.of("1002 Org A 14", "1002 Org B 14"), grid(view));
        // Org 200 keeps only account 14 in t_bd_account_u.
        assertEquals(List.of(Map.of("fdataid", 14L)),
                HostTestSupport.rows("select fdataid from t_bd_account_u where fuseorgid = 200"));
        // The second log row holds the unassign; fnewaccount lists the id, fullname and number of
        // each unassigned account.
        Map<String, Object> log = HostTestSupport.rows("select foptype, fopresult, fnewaccount from t_bd_account_oplog"
                + " order by fid").get(1);
        assertEquals("UNASSIGN", log.get("foptype"));
        assertEquals("1", log.get("fopresult"));
        assertEquals("[{\"id\":11,\"fullname\":\"Cash\",\"number\":\"1001\"},"
                + "{\"id\":12,\"fullname\":\"Cash_RMB\",\"number\":\"100101\"}]", log.get("fnewaccount"));
        // A tick after the task has ended only stops the bar.
        view.tick("progressbarap");
        assertTrue(HostTestSupport.showed(view, "progress progressbarap: stop"));
    }

    static List<String> grid(FormView view) {
        return view.getModel().getEntryEntity("entryentity").stream()
                .map(row -> row.getString("number") + " " + row.getString("useorg") + " " + row.getLong("dataid"))
                .sorted().collect(Collectors.toList());
    }
}
