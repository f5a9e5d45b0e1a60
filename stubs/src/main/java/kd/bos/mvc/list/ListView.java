// Stand-in of the host platform's API: not part of the product.
package kd.bos.mvc.list;

import kd.bos.list.IListView;

public abstract class ListView implements IListView {
    private boolean needRefreshTree = true;

    public void setNeedRefreshTree(boolean needRefreshTree) {
        this.needRefreshTree = needRefreshTree;
    }
}
