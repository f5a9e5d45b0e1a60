// Stand-in of the host platform's API: not part of the product.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent extends EventObject {
    private final Object nodeId;
    private final List<QFilter> qFilters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void addQFilter(QFilter qFilter) {
        qFilters.add(qFilter);
    }

    /** The stand-in adds no node filter of its own, so there is nothing to cancel. */
    public void setCancel(boolean cancel) {
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
