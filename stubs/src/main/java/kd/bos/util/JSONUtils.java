// Stand-in of the host platform's API: not part of the product.
package kd.bos.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;

public class JSONUtils {
    private JSONUtils() {
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        try {
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Reads a JSON array into a collection of the given kind (a Set, or else a List) holding
     * elements of the element class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(String json, Class<?> collectionType, Class<?> elementType) throws IOException {
        try {
            JSONArray array = JSON.parseArray(json);
            Collection<Object> result = Set.class.isAssignableFrom(collectionType)
                    ? new LinkedHashSet<>() : new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    result.add(array.getObject(i, elementType));
                }
            }
            return (T) result;
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
