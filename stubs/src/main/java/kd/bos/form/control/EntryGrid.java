// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    public int[] getSelectRows() {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void setColumnProperty(String columnKey, String property, Object value) {
        throw new UnsupportedOperationException("needs the host view");
    }
}
