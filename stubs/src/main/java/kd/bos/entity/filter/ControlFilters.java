// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {
    private final Map<String, List<Object>> filters = new HashMap<>();

    public ControlFilters(Map<String, List<Object>> filters) {
        this.filters.putAll(filters);
    }

    // The values filtered on a field; a field without a filter has none.
    public List<Object> getFilter(String fieldName) {
        List<Object> values = filters.get(fieldName);
        return values == null ? new ArrayList<>() : values;
    }
}
