// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * One form of forms.json: its data entity or its own fields, controls, plug-ins, and for a list
 * its list fields and filter columns.
 */
public class FormMeta {
    private final String id;
    private final JSONObject spec;

    FormMeta(String id, JSONObject spec) {
        this.id = id;
        this.spec = spec == null ? new JSONObject() : spec;
    }

    public String getId() {
        return id;
    }

    /** The entity of the form's data, or null for a dialog with its own fields. */
    public String getEntity() {
        return spec.getString("entity");
    }

    /** The dialog's own fields and entries, in the field spec of entities.json. */
    public JSONObject getFieldSpec() {
        JSONObject fields = new JSONObject();
        fields.put("fields", spec.getJSONObject("fields") == null ? new JSONObject() : spec.getJSONObject("fields"));
        fields.put("entries", spec.getJSONObject("entries") == null ? new JSONObject() : spec.getJSONObject("entries"));
        return fields;
    }

    /** Control key to control type name (Button, EntryGrid, Label, BasedataEdit, ...). */
    public JSONObject getControls() {
        JSONObject controls = spec.getJSONObject("controls");
        return controls == null ? new JSONObject() : controls;
    }

    public List<String> getPlugins() {
        return strings("plugins");
    }

    public boolean isList() {
        return spec.getBooleanValue("list");
    }

    public boolean isDefaultList() {
        return !Boolean.FALSE.equals(spec.getBoolean("defaultList"));
    }

    public List<String> getListFields() {
        return strings("listFields");
    }

    public String getOrderBy() {
        return spec.getString("orderBy");
    }

    /**
     * Filter column name to its spec: {"items": entity} fills its combo with that entity's id and name;
     * {"field": name} is the field its values filter on (the column name when absent).
     */
    public JSONObject getFilterColumns() {
        JSONObject columns = spec.getJSONObject("filterColumns");
        return columns == null ? new JSONObject() : columns;
    }

    /** The list form a list of this bill opens in (bos_list unless the form names another). */
    public String getListFormId() {
        String listFormId = spec.getString("listFormId");
        return listFormId == null ? "bos_list" : listFormId;
    }

    /** Button or toolbar item key to the operation it runs. */
    public String getOperation(String key) {
        JSONObject ops = spec.getJSONObject("operations");
        return ops == null ? null : ops.getString(key);
    }

    private List<String> strings(String key) {
        List<String> values = new ArrayList<>();
        JSONArray array = spec.getJSONArray(key);
        if (array != null) {
            for (Object value : array) {
                values.add(String.valueOf(value));
            }
        }
        return values;
    }
}
