// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows a user entered in a filter grid, joined by "and"; a bean, so it round-trips through JSON.
 */
public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[");
        for (SimpleFilterRow row : filterRow) {
            text.append(text.length() > 1 ? ", " : "").append(row.getFieldName()).append(' ')
                    .append(row.getCompareType()).append(' ').append(row.getValue());
        }
        return text.append(']').toString();
    }
}
