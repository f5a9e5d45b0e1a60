// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ITreeModel;

/**
 * The tree of a tree list: its root node, kept on the view across requests. A new root is
 * recorded on the view as "tree: id text [children]".
 */
public class TreeModel implements ITreeModel {
    private final FormView view;
    private TreeNode root;

    TreeModel(FormView view) {
        this.view = view;
    }

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
        view.record("tree: " + (root == null ? "null" : text(root)));
    }

    private static String text(TreeNode node) {
        List<String> children = new ArrayList<>();
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                children.add(text(child));
            }
        }
        return node.getId() + " " + node.getText() + (children.isEmpty() ? "" : " [" + String.join(", ", children) + "]");
    }
}
