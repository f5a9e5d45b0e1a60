// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * The form metadata of forms.json on the class path. Besides the forms it holds the registries
 * "bdctrl" (entity to base-data control plug-ins) and "events" (event number to plug-ins).
 */
public class Forms {
    private static final List<String> SECTIONS = List.of("bdctrl", "events", "tasks");
    private static JSONObject all;

    private Forms() {
    }

    static synchronized JSONObject all() {
        if (all == null) {
            try (InputStream in = Forms.class.getResourceAsStream("/forms.json")) {
                all = in == null ? new JSONObject()
                        : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    /** The form of that id, or null when forms.json has none. */
    public static FormMeta get(String formId) {
        if (formId == null || SECTIONS.contains(formId)) {
            return null;
        }
        JSONObject spec = all().getJSONObject(formId);
        return spec == null ? null : new FormMeta(formId, spec);
    }

    /**
     * The list form that lists the given bill or entity: the list form of that id, else one on that
     * entity (not one marked "defaultList": false, a special list of the entity).
     */
    public static FormMeta listOf(String billFormId) {
        FormMeta meta = get(billFormId);
        if (meta != null && meta.isList()) {
            return meta;
        }
        String entity = meta == null || meta.getEntity() == null ? billFormId : meta.getEntity();
        for (String key : all().keySet()) {
            FormMeta other = get(key);
            if (other != null && other.isList() && entity.equals(other.getEntity()) && other.isDefaultList()) {
                return other;
            }
        }
        JSONObject spec = new JSONObject();
        spec.put("entity", entity);
        spec.put("list", true);
        return new FormMeta(billFormId, spec);
    }

    /** The class names registered under a key of a section ("bdctrl" by entity, "events" by event number). */
    public static List<String> registered(String section, String key) {
        List<String> names = new ArrayList<>();
        JSONObject registry = all().getJSONObject(section);
        JSONArray array = registry == null ? null : registry.getJSONArray(key);
        if (array != null) {
            for (Object name : array) {
                names.add(String.valueOf(name));
            }
        }
        return names;
    }
}
