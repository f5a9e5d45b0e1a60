/*
 * Exercises the newer assign query form, which opens on the accounts and orgs passed in. It lets
 * the user check control units in an org tree, query, search and unassign selected rows through a
 * progress task. Rows are read back with AssignQueryPluginTest.grid, which sorts them.
 */
package kd.fi.bd.formplugin.bdctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class AssignQueryPluginNewTest {

    @Test
    void listsTheAccountsOfTheCheckedOrgsAndUnassignsTheSelectedRows() {
        AssignTestData.setUp();
        // asignedDatas and asignedOrgs seed the first grid with 11 and 12 in Org A.
        FormView view = HostTestSupport.open("bd_assignquerynew", Map.of("entityNumber", "bd_accountview",
                "useOrgId", 100L, "accTableId", AssignTestData.TABLE, "asignedDatas", "[11,12]", "asignedOrgs", "[\"200\"]"));
        assertEquals(List.of("1001 Org A 11", "100101 Org A 12"), AssignQueryPluginTest.grid(view));
        // Org C is no control unit.
        assertTrue(HostTestSupport.showed(view, "tree treeviewap add nodes: 200"));

        // With child inclusion on, checking 200 also checks its child 300.
        view.set("chkincludechild", true);
        view.onControl("treeviewap", c -> ((TreeView) c).userCheck("200", true));
        assertTrue(HostTestSupport.showed(view, "tree treeviewap check: 200,300"));
        // The query reads all accounts of the checked orgs, which adds 1002 for both Org A and Org
        // B.
        view.click("btn_query");
        assertEquals(List.of("1001 Org A 11", "100101 Org A 12", "1002 Org A 14", "1002 Org B 14"),
                AssignQueryPluginTest.grid(view));
        // The search matches "1002" on number or name and narrows the grid to those two rows.
        view.onControl("searchap", c -> ((Search) c).userSearch(List.of(Map.of("fieldName", List.of("number", "name"),
                "value", List.of("1002")))));
        assertEquals(List.of("1002 Org A 14", "1002 Org B 14"), AssignQueryPluginTest.grid(view));

        // Org A alone: its child Org B holds 1002 too.
        view.select("entryentity", view.getModel().getEntryEntity("entryentity").get(0).getLong("useorgid") == 200 ? 0 : 1);
        view.click("btn_assign_cancel");
        assertTrue(HostTestSupport.showed(view, "tip: 科目1002在下级组织Org B已存在"));

        // With the Org B row included, the child check passes.
        view.select("entryentity", 0, 1);
        view.click("btn_assign_cancel");
        view.tick("progressbarap");
        assertTrue(HostTestSupport.showed(view, "success: 操作成功。"));
        assertEquals(List.of(), AssignQueryPluginTest.grid(view));
        // Account 14 is left with no use-registration row outside org 100.
        assertEquals(List.of(), HostTestSupport.rows("select fdataid from t_bd_accountusereg where fdataid = 14 and fuseorgid <> 100"));
    }
}
