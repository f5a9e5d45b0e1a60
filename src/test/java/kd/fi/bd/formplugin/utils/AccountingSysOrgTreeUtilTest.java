/*
 * Tests step-by-step search in a lazily loaded org tree. The page cache holds the tree as JSON
 * under "root", and each search call with the same text moves to the next match. The node-query
 * listener installed by search loads children on request and writes them back into that cached
 * tree. The data is the view 10 tree Group (100) over East Co (101) and West Co (103), with East
 * Sales (102) under East Co; only the first level is loaded at first, so reaching 102 needs a
 * query.
 */
package kd.fi.bd.formplugin.utils;

import static kd.bos.host.HostTestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.formplugin.model.OrgTreeSearchParam;

class AccountingSysOrgTreeUtilTest {

    /** The calling form's lazy tree: the root and its first level are loaded, deeper levels on request. */
    private static List<TreeNode> children(String orgId) {
        List<TreeNode> nodes = new ArrayList<>();
        // Children come from view "10" ordered by long number, so G!E comes before G!W.
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org,org.name name,parent",
            new QFilter[] {new QFilter("view.number", "=", "10"), new QFilter("parent", "=", Long.valueOf(orgId))}, "longnumber")) {
            nodes.add(new TreeNode(orgId, row.getString("org"), row.getString("name")));
        }
        return nodes;
    }

    private static void search(FormView view, String text) {
        view.onControl("treeview", control -> {
            TreeView tree = (TreeView) control;
            tree.addTreeNodeQueryListener(evt -> {
                // The cached tree is read and written again around each load, so later search
                // steps see the loaded nodes just as the control does.
                TreeNode root = SerializationUtils.fromJsonString(view.getPageCache().get("root"), TreeNode.class);
                List<TreeNode> loaded = children((String) evt.getNodeId());
                root.getTreeNode((String) evt.getNodeId(), 20).setChildren(loaded);
                view.getPageCache().put("root", SerializationUtils.toJsonString(root));
                tree.addNodes(loaded);
            });
            // 10L is the view id seeded by the test, and "root" is the page-cache key the tree was
            // stored under.
            AccountingSysOrgTreeUtil.searchFromLazyOrgTree(new OrgTreeSearchParam(text, view, tree, "root", 10L, null));
        });
    }

    @Test
    void stepsThroughMatchesInLazyOrgTree() {
        Host.reset();
        sql("insert into t_org_viewschema (fid, fnumber) values (10, '10')");
        sql("insert into t_org_org (fid, fnumber) values (100, 'G'), (101, 'E'), (102, 'ES'), (103, 'W')");
        sql("insert into t_org_org_l (fid, flocaleid, fname) values (100, 'zh_CN', 'Group'),"
            + " (101, 'zh_CN', 'East Co'), (102, 'zh_CN', 'East Sales'), (103, 'zh_CN', 'West Co')");
        sql("insert into t_org_structure (fid, forgid, fparentid, fviewid, flevel, flongnumber) values"
            + " (1, 100, 0, 10, 1, 'G'), (2, 101, 100, 10, 2, 'G!E'), (3, 102, 101, 10, 3, 'G!E!ES'), (4, 103, 100, 10, 2, 'G!W')");
        FormView view = Host.open("bd_accountingsys_addview", null);
        TreeNode root = new TreeNode("", "100", "Group");
        // Only the first level, 101 and 103, is loaded; 102 stays unloaded until the search
        // reaches it.
        root.setChildren(children("100"));
        view.getPageCache().put("root", SerializationUtils.toJsonString(root));

        // First call: expands to 101 and focuses it. Second: unchecks 101, queries its children,
        // adds 102 and focuses it. Third: finds nothing further, shows the completion message, and
        // returns focus to root 100.
        search(view, "East");
        search(view, "East");
        search(view, "East");
        assertEquals(List.of("tree treeview expand: 100", "tree treeview expand: 100", "tree treeview expand: 101",
            "tree treeview check: 101", "tree treeview focus: 101",
            "tree treeview uncheck: 101", "tree treeview query children: 101", "tree treeview add nodes: 102",
            "tree treeview expand: 101", "tree treeview expand: 100", "tree treeview expand: 102",
            "tree treeview check: 102", "tree treeview focus: 102",
            "success: 已完成搜索。", "tree treeview uncheck: 102", "tree treeview click node: 100", "tree treeview focus: 100"),
            view.shown());
        // After the wrap back to the root, the remembered search text is cleared.
        assertNull(view.getPageCache().get("_oldSearchText"));

        view.shown().clear();
        search(view, "North");
        // The root is focused already, so only the tip shows.
        assertEquals(List.of("tip: 搜索不到符合条件的数据。"), view.shown());
    }
}
