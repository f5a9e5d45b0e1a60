// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;

/**
 * A tree control. What the client would hold (the focused node, the checked nodes) lives here;
 * each call that the client would show is recorded on the view.
 */
public class TreeView extends Control {
    private final List<TreeNodeQueryListener> treeNodeQueryListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> treeNodeCheckListeners = new ArrayList<>();
    private Map<String, Object> focusNode;
    private final Set<String> checkedNodeIds = new LinkedHashSet<>();

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        treeNodeQueryListeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        treeNodeCheckListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        treeNodeQueryListeners.clear();
        treeNodeCheckListeners.clear();
    }

    public TreeState getTreeState() {
        return new TreeState(focusNode == null ? null : new HashMap<>(focusNode),
            new ArrayList<>(checkedNodeIds), new ArrayList<>(checkedNodeIds));
    }

    public void deleteAllNodes() {
        focusNode = null;
        checkedNodeIds.clear();
        record("delete all nodes");
    }

    public void addNode(TreeNode node) {
        record("add node: " + node.getId());
    }

    public void addNodes(List<TreeNode> children) {
        List<String> ids = new ArrayList<>();
        for (TreeNode node : children) {
            ids.add(node.getId());
        }
        record("add nodes: " + String.join(",", ids));
    }

    /** Asks the form for the children of the node: the form's lazy-load handlers answer. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        record("query children: " + nodeId);
        for (TreeNodeQueryListener listener : new ArrayList<>(treeNodeQueryListeners)) {
            listener.queryTreeNodeChildren(new TreeNodeEvent(this, nodeId));
        }
    }

    public void treeNodeClick(String parentId, String nodeId) {
        record("click node: " + nodeId);
    }

    public void expand(String nodeId) {
        record("expand: " + nodeId);
    }

    public void focusNode(TreeNode node) {
        focusNode = new HashMap<>();
        focusNode.put("id", node.getId());
        focusNode.put("parentid", node.getParentid());
        focusNode.put("text", node.getText());
        record("focus: " + node.getId());
    }

    public void checkNode(TreeNode node) {
        checkedNodeIds.add(node.getId());
        record("check: " + node.getId());
    }

    public void checkNodes(List<TreeNode> checked) {
        List<String> ids = new ArrayList<>();
        for (TreeNode node : checked) {
            checkedNodeIds.add(node.getId());
            ids.add(node.getId());
        }
        record("check: " + String.join(",", ids));
    }

    public void uncheckNodes(List<String> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return;
        }
        checkedNodeIds.removeAll(nodeIds);
        record("uncheck: " + String.join(",", nodeIds));
    }

    /** The user ticks or unticks a node: the state changes, then the check listeners run. */
    public void userCheck(String nodeId, boolean checked) {
        if (checked) {
            checkedNodeIds.add(nodeId);
        } else {
            checkedNodeIds.remove(nodeId);
        }
        for (TreeNodeCheckListener listener : new ArrayList<>(treeNodeCheckListeners)) {
            listener.treeNodeCheck(new TreeNodeCheckEvent(this, nodeId, checked));
        }
    }

    @Override
    protected void record(String text) {
        super.record("tree " + getKey() + " " + text);
    }

    public static class TreeState {
        private final Map<String, Object> focusNode;
        private final List<String> selectedNodeId;
        private final List<String> checkedNodeIds;

        public TreeState(Map<String, Object> focusNode, List<String> selectedNodeId, List<String> checkedNodeIds) {
            this.focusNode = focusNode;
            this.selectedNodeId = selectedNodeId;
            this.checkedNodeIds = checkedNodeIds;
        }

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public String getFocusNodeId() {
            return focusNode == null ? null : (String) focusNode.get("id");
        }

        public List<String> getSelectedNodeId() {
            return selectedNodeId;
        }

        public List<String> getCheckedNodeIds() {
            return checkedNodeIds;
        }
    }
}
