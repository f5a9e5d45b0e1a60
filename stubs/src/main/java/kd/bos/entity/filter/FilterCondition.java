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
}
