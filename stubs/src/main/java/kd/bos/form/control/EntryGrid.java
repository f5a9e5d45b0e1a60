// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        rowClickListeners.clear();
    }

    /** The rows the user selected in the grid. */
    public int[] getSelectRows() {
        // A copy of the rows last given to setSelectRows, empty until then; no user selection
        // reaches it.
        return selectRows.clone();
    }

    public void setSelectRows(int[] selectRows) {
        this.selectRows = selectRows.clone();
    }

    public void setColumnProperty(String columnKey, String property, Object value) {
        // Only records the change.
        record("column " + getKey() + "." + columnKey + " " + property + ": " + value);
    }
}
