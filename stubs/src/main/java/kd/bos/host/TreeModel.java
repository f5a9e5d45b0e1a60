// Stand-in of the host platform: not part of the product.
package kd.bos.host;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.ITreeModel;

/**
 * The tree of a tree list: its root node, kept on the view across requests.
 */
public class TreeModel implements ITreeModel {
    private TreeNode root;

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }
}
