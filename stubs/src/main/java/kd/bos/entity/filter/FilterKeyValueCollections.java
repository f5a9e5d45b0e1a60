// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterKeyValueCollections {
    private final String filterKey;
    private final List<Map<String, List<Object>>> filterValues;

    public FilterKeyValueCollections(String filterKey, List<Map<String, List<Object>>> filterValues) {
        this.filterKey = filterKey;
        this.filterValues = filterValues;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public List<Map<String, List<Object>>> createFilterValuesList() {
        return new ArrayList<>(filterValues);
    }
}
