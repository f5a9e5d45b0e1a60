// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.ext.fi.entity.property.AccountProp;
import kd.bos.orm.impl.Values;

/**
 * Entity types built from entities.json on the class path:
 * {"entity": {"table", "pk", "pkType": "long"|"text", "app", "route", "fields": {name: spec},
 * "entries": {name: {"table", "pk", "fk", "fields"}}}}. A field spec is {"column", "type": text |
 * combo | int | long | decimal | boolean | date | createdate (filled when a new record is saved) |
 * basedata | account | mulbasedata, "ref" (the base-data entity), "ml" (multi-language, in the
 * table's _l table), "default", and for mulbasedata "table" (fpkid, fid, fbasedataid) when it is
 * stored}. A property's alias is its column; the type's alias is its table.
 */
public class EntityMetadataCache {
    /**
     * Types come only from an entities.json resource on the class path and stay cached for the
     * life of the process, unlike the platform's cache, which builds them from deployed form
     * metadata; without that resource every lookup here throws IllegalArgumentException.
     */
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static JSONObject specs;

    private EntityMetadataCache() {
    }

    public static synchronized MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            JSONObject spec = specs().getJSONObject(entityName);
            if (spec == null) {
                throw new IllegalArgumentException("entity " + entityName + " is not in entities.json");
            }
            // Every entity looked up here becomes a BasedataEntityType, whatever kind of form it
            // is, whereas the platform gives bills and other forms their own entity type classes.
            type = new BasedataEntityType(entityName);
            TYPES.put(entityName, type);
            try {
                fill(type, spec);
            } catch (RuntimeException e) {
                TYPES.remove(entityName);
                throw e;
            }
        }
        return type;
    }

    /**
     * A type of the given name from a spec in the format of entities.json (the table may be
     * missing, as for a dialog's own fields).
     */
    public static MainEntityType buildType(String name, JSONObject spec) {
        MainEntityType type = new MainEntityType(name);
        fill(type, spec);
        return type;
    }

    private static synchronized JSONObject specs() {
        if (specs == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/entities.json")) {
                specs = in == null ? new JSONObject()
                        : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return specs;
    }

    private static void fill(MainEntityType type, JSONObject spec) {
        type.setAlias(spec.getString("table"));
        type.setAppId(spec.getString("app"));
        type.setDBRouteKey(spec.containsKey("route") ? spec.getString("route") : "fi");
        addFields(type, spec);
    }

    private static void addFields(DynamicObjectType type, JSONObject spec) {
        DynamicProperty pk = "text".equals(spec.getString("pkType")) ? new VarcharProp(false) : new LongProp(false);
        pk.setName("id");
        pk.setAlias(spec.containsKey("pk") ? spec.getString("pk") : "fid");
        pk.setPrimaryKey(true);
        type.addProperty(pk);
        JSONObject fields = spec.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                addField(type, name, fields.getJSONObject(name));
            }
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                JSONObject entrySpec = entries.getJSONObject(name);
                EntryType item = new EntryType(name);
                item.setAlias(entrySpec.getString("table"));
                item.setForeignKey(entrySpec.containsKey("fk") ? entrySpec.getString("fk") : "fid");
                JSONObject itemSpec = new JSONObject(entrySpec);
                if (!itemSpec.containsKey("pk")) {
                    itemSpec.put("pk", "fentryid");
                }
                addFields(item, itemSpec);
                type.addProperty(new EntryProp(name, item));
            }
        }
    }

    private static void addField(DynamicObjectType type, String name, JSONObject spec) {
        String kind = spec.getString("type");
        DynamicProperty property;
        if ("mulbasedata".equals(kind)) {
            EntryType item = new EntryType(name);
            item.setAlias(spec.getString("table"));
            item.setForeignKey("fid");
            JSONObject ref = new JSONObject();
            ref.put("column", "fbasedataid");
            ref.put("type", "basedata");
            ref.put("ref", spec.getString("ref"));
            JSONObject itemFields = new JSONObject();
            itemFields.put("fbasedataid", ref);
            JSONObject itemSpec = new JSONObject();
            itemSpec.put("pk", "fpkid");
            itemSpec.put("fields", itemFields);
            addFields(item, itemSpec);
            type.addProperty(new MulBasedataProp(name, item));
            return;
        }
        if ("basedata".equals(kind) || "account".equals(kind)) {
            BasedataProp prop = "account".equals(kind) ? new AccountProp() : new BasedataProp();
            String ref = spec.getString("ref");
            MainEntityType refType = getDataEntityType(ref);
            prop.setBaseEntityId(ref);
            prop.setComplexType(refType);
            DynamicProperty refPk = refType.getPrimaryKey();
            DynamicProperty refId = refPk != null && refPk.getPropertyType() == String.class
                    ? new VarcharProp(true) : new LongProp(true);
            refId.setName(name + "_id");
            refId.setAlias(spec.getString("column"));
            refId.setDbIgnore(true);
            prop.setRefIdPropName(refId.getName());
            prop.setRefIdProp(refId);
            property = prop;
            property.setName(name);
            property.setAlias(spec.getString("column"));
            type.addProperty(property);
            type.addProperty(refId);
            return;
        }
        if (spec.getBooleanValue("ml")) {
            property = new MuliLangTextProp();
        } else if ("combo".equals(kind)) {
            property = new ComboProp();
        } else if ("int".equals(kind)) {
            property = new IntegerProp();
        } else if ("long".equals(kind)) {
            property = new LongProp(false);
        } else if ("decimal".equals(kind)) {
            property = new DecimalProp();
        } else if ("boolean".equals(kind)) {
            property = new BooleanProp();
        } else if ("date".equals(kind)) {
            property = new DateTimeProp();
        } else if ("createdate".equals(kind)) {
            property = new CreateDateProp();
        } else if (kind == null || "text".equals(kind)) {
            property = new TextProp();
        } else {
            throw new IllegalArgumentException("field " + name + ": unknown type " + kind);
        }
        property.setName(name);
        property.setAlias(spec.getString("column"));
        if (spec.containsKey("default")) {
            property.setDefaultValue(Values.convert(property.getPropertyType(), spec.get("default")));
        }
        type.addProperty(property);
    }
}
