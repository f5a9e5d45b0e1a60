// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.org;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Orgs in the structure of an org view (bos_org_structure: org, parent, view); a parent of 0 marks
 * the view's root.
 */
public class OrgUnitServiceHelper {

    /**
     * Every org below the given ones in the view with that number, at any depth; the given orgs
     * come first when includeSelf.
     */
    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_org_structure", "org,parent",
                new QFilter[] {new QFilter("view.number", "=", viewNumber)}, "level,longnumber");
        Map<Long, List<Long>> children = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            children.computeIfAbsent(row.getLong("parent"), k -> new ArrayList<>()).add(row.getLong("org"));
        }
        Set<Long> result = new LinkedHashSet<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        Set<Long> visited = new HashSet<>();
        Deque<Long> queue = new ArrayDeque<>(orgIds);
        while (!queue.isEmpty()) {
            for (Long child : children.getOrDefault(queue.poll(), new ArrayList<>())) {
                if (visited.add(child)) {
                    result.add(child);
                    queue.add(child);
                }
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * The root org of the view (by id, else by number), without children; null when the view has
     * none.
     */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        for (TreeNode node : nodes(param)) {
            if (isRoot(node)) {
                node.setChildren(null);
                return node;
            }
        }
        return null;
    }

    /**
     * Every org of the view below the root, shallow ones first, each holding its direct children.
     */
    public static List<TreeNode> getTreeChildren(OrgTreeParam param) {
        List<TreeNode> children = new ArrayList<>();
        for (TreeNode node : nodes(param)) {
            if (!isRoot(node)) {
                children.add(node);
            }
        }
        return children;
    }

    private static boolean isRoot(TreeNode node) {
        return node.getParentid() == null || "0".equals(node.getParentid());
    }

    private static List<TreeNode> nodes(OrgTreeParam param) {
        QFilter viewFilter = param.getOrgViewId() != 0L ? new QFilter("view", "=", param.getOrgViewId())
                : new QFilter("view.number", "=", param.getOrgViewNumber());
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_org_structure",
                "org,parent,org.name name,longnumber", new QFilter[] {viewFilter}, "level,longnumber");
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            TreeNode node = new TreeNode(row.getString("parent"), row.getString("org"), row.getString("name"));
            node.setLongNumber(row.getString("longnumber"));
            nodes.put(node.getId(), node);
        }
        for (TreeNode node : nodes.values()) {
            TreeNode parent = nodes.get(node.getParentid());
            if (parent != null) {
                if (parent.getChildren() == null) {
                    parent.setChildren(new ArrayList<>());
                }
                parent.getChildren().add(node);
            }
        }
        return new ArrayList<>(nodes.values());
    }
}
