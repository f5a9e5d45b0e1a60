// Stand-in of the host platform's API: not part of the product.
package kd.bos.list;

public interface ITreeListView {

    ITreeModel getTreeModel();

    void refreshTreeView();
}
