// Stand-in of the host platform's API: not part of the product.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.filter.FilterKeyValueCollections;

/**
 * The values of a filter container as it caches them in the page cache (JSON: the filter key,
 * "customfilter" or another, and its list of {"FieldName": [...], "Value": [...]}).
 */
public class FilterContainerFilterValues {
    private final FilterKeyValueCollections otherFilterValues;

    public FilterContainerFilterValues(FilterKeyValueCollections otherFilterValues) {
        this.otherFilterValues = otherFilterValues;
    }

    @SuppressWarnings("unchecked")
    public static FilterContainerFilterValues deSerialize(String text) {
        JSONObject json = JSON.parseObject(text);
        List<Map<String, List<Object>>> values = new ArrayList<>();
        if (json.getJSONArray("filterValues") != null) {
            for (Object value : json.getJSONArray("filterValues")) {
                values.add((Map<String, List<Object>>) value);
            }
        }
        return new FilterContainerFilterValues(new FilterKeyValueCollections(json.getString("filterKey"), values));
    }

    public static String serialize(String filterKey, List<Map<String, List<Object>>> filterValues) {
        JSONObject json = new JSONObject();
        json.put("filterKey", filterKey);
        json.put("filterValues", filterValues);
        return json.toJSONString();
    }

    public FilterKeyValueCollections getOtherFilterValues() {
        return otherFilterValues;
    }
}
