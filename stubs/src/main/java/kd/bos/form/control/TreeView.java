// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeQueryListener;

public class TreeView extends Control {
    private final List<TreeNodeQueryListener> treeNodeQueryListeners = new ArrayList<>();
    private final List<TreeNodeCheckListener> treeNodeCheckListeners = new ArrayList<>();

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        treeNodeQueryListeners.add(listener);
    }

    public List<TreeNodeQueryListener> getTreeNodeQueryListeners() {
        return treeNodeQueryListeners;
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        treeNodeCheckListeners.add(listener);
    }

    public List<TreeNodeCheckListener> getTreeNodeCheckListeners() {
        return treeNodeCheckListeners;
    }

    public TreeState getTreeState() {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void deleteAllNodes() {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void addNode(TreeNode node) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void addNodes(List<TreeNode> nodes) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void queryTreeNodeChildren(String parentId, String nodeId) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void treeNodeClick(String parentId, String nodeId) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void expand(String nodeId) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void focusNode(TreeNode node) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void checkNode(TreeNode node) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void checkNodes(List<TreeNode> nodes) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void uncheckNodes(List<String> nodeIds) {
        throw new UnsupportedOperationException("needs the host view");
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
