// Stand-in of the host platform's API: not part of the product.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

/**
 * Loads and saves whole entities: the header row, its _l rows, its entries, and for base-data
 * fields the referenced objects (their own base-data fields only carry the id).
 */
public final class EntityStore {
    private EntityStore() {
    }

    /** The ids of the entity's rows that pass the filters, in order, each once. */
    public static List<Object> queryIds(MainEntityType type, QFilter[] filters, String orderBys) {
        EntityQuery query = new EntityQuery(type).where(filters).orderBy(orderBys);
        Set<Object> ids = new LinkedHashSet<>();
        for (Object[] row : DB.fetch(query.sql(query.pkColumn()), query.params(), new ArrayList<>())) {
            ids.add(row[0]);
        }
        return new ArrayList<>(ids);
    }

    /** The objects of the given ids, in the order of the ids; missing ids are left out. */
    public static DynamicObject[] load(DynamicObjectType type, Object[] pks) {
        return load(type, pks, 0).toArray(new DynamicObject[0]);
    }

    private static List<DynamicObject> load(DynamicObjectType type, Object[] pks, int depth) {
        DynamicProperty pk = type.getPrimaryKey();
        Set<Object> ids = new LinkedHashSet<>();
        for (Object id : pks == null ? new Object[0] : pks) {
            if (!Values.isEmptyId(id)) {
                ids.add(Values.convert(pk.getPropertyType(), id));
            }
        }
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> row : rows(type.getAlias(), pk.getAlias(), ids, null)) {
            rows.put(Values.convert(pk.getPropertyType(), row.get(pk.getAlias())), row);
        }
        Map<DynamicObject, Map<String, Object>> filled = new LinkedHashMap<>();
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            Map<String, Object> row = rows.get(id);
            if (row != null) {
                DynamicObject object = new DynamicObject(type);
                result.add(object);
                filled.put(object, row);
            }
        }
        fill(type, filled, depth);
        return result;
    }

    /** Sets the simple, multi-language and base-data fields (and at depth 0 the entries) of the rows. */
    private static void fill(DynamicObjectType type, Map<DynamicObject, Map<String, Object>> filled, int depth) {
        if (filled.isEmpty()) {
            return;
        }
        DynamicProperty pk = type.getPrimaryKey();
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        for (Map.Entry<DynamicObject, Map<String, Object>> item : filled.entrySet()) {
            Object id = Values.convert(pk.getPropertyType(), item.getValue().get(pk.getAlias()));
            item.getKey().set(pk.getName(), id);
            byId.put(id, item.getKey());
        }
        Map<Object, List<Map<String, Object>>> localeRows = hasMl(type)
                ? group(rows(type.getAlias() + "_l", pk.getAlias(), byId.keySet(), null), pk) : Collections.emptyMap();
        Map<BasedataProp, Map<DynamicObject, Object>> refs = new LinkedHashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof DynamicProperty) || p == pk) {
                continue;
            }
            DynamicProperty property = (DynamicProperty) p;
            if (property instanceof DynamicCollectionProperty) {
                if (depth == 0) {
                    fillEntries((DynamicCollectionProperty) property, byId, pk);
                }
                continue;
            }
            if (property.getAlias() == null || property.isDbIgnore()) {
                continue;
            }
            for (Map.Entry<DynamicObject, Map<String, Object>> item : filled.entrySet()) {
                DynamicObject object = item.getKey();
                if (property instanceof MuliLangTextProp) {
                    LocaleString text = new LocaleString();
                    for (Map<String, Object> l : localeRows.getOrDefault(object.getPkValue(), Collections.emptyList())) {
                        Object value = l.get(property.getAlias());
                        if (value != null) {
                            text.put(String.valueOf(l.get("flocaleid")), value.toString());
                        }
                    }
                    object.set(property.getName(), text);
                } else if (item.getValue().containsKey(property.getAlias())) {
                    Object value = item.getValue().get(property.getAlias());
                    if (property instanceof BasedataProp) {
                        refs.computeIfAbsent((BasedataProp) property, k -> new LinkedHashMap<>()).put(object, value);
                    } else {
                        object.set(property.getName(), Values.convert(property.getPropertyType(), value));
                    }
                }
            }
        }
        for (Map.Entry<BasedataProp, Map<DynamicObject, Object>> ref : refs.entrySet()) {
            BasedataProp property = ref.getKey();
            MainEntityType refType = EntityQuery.refType(property);
            Class<?> idType = refType.getPrimaryKey().getPropertyType();
            Map<Object, DynamicObject> targets = new HashMap<>();
            if (depth == 0) {
                for (DynamicObject target : load(refType, ref.getValue().values().toArray(), depth + 1)) {
                    targets.put(target.getPkValue(), target);
                }
            }
            for (Map.Entry<DynamicObject, Object> item : ref.getValue().entrySet()) {
                Object id = Values.convert(idType, item.getValue());
                DynamicObject target = null;
                if (!Values.isEmptyId(id)) {
                    target = targets.get(id);
                    if (target == null && depth > 0) {
                        target = new DynamicObject(refType);
                        target.set(refType.getPrimaryKey().getName(), id);
                    }
                }
                item.getKey().set(property.getName(), target);
                if (property.getRefIdProp() != null) {
                    item.getKey().set(property.getRefIdProp().getName(), id == null ? property.getRefIdProp().getDefaultValue() : id);
                }
            }
        }
    }

    private static void fillEntries(DynamicCollectionProperty property, Map<Object, DynamicObject> parents,
            DynamicProperty parentPk) {
        DynamicObjectType itemType = property.getDynamicCollectionItemPropertyType();
        if (!(itemType instanceof EntryType) || itemType.getAlias() == null) {
            return;
        }
        EntryType entry = (EntryType) itemType;
        DynamicProperty seq = entry.getProperty("seq");
        String order = (seq != null ? seq.getAlias() + ", " : "") + entry.getPrimaryKey().getAlias();
        Map<DynamicObject, Map<String, Object>> filled = new LinkedHashMap<>();
        for (Map<String, Object> row : rows(entry.getAlias(), entry.getForeignKey(), parents.keySet(), order)) {
            DynamicObject parent = parents.get(Values.convert(parentPk.getPropertyType(), row.get(entry.getForeignKey())));
            if (parent != null) {
                DynamicObjectCollection rows = parent.getDynamicObjectCollection(property.getName());
                DynamicObject item = new DynamicObject(entry);
                rows.add(item);
                filled.put(item, row);
            }
        }
        fill(entry, filled, 0);
    }

    private static boolean hasMl(DynamicObjectType type) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof MuliLangTextProp && p.getAlias() != null) {
                return true;
            }
        }
        return false;
    }

    private static Map<Object, List<Map<String, Object>>> group(List<Map<String, Object>> rows, DynamicProperty pk) {
        Map<Object, List<Map<String, Object>>> groups = new HashMap<>();
        for (Map<String, Object> row : rows) {
            groups.computeIfAbsent(Values.convert(pk.getPropertyType(), row.get(pk.getAlias())), k -> new ArrayList<>())
                    .add(row);
        }
        return groups;
    }

    /** The rows of the table whose column is one of the values, each as column -> value (any case). */
    private static List<Map<String, Object>> rows(String table, String column, Set<Object> values, String order) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (values.isEmpty()) {
            return result;
        }
        String sql = "SELECT * FROM " + table + " WHERE " + column + " IN ("
                + String.join(",", Collections.nCopies(values.size(), "?")) + ")"
                + (order == null ? "" : " ORDER BY " + order);
        List<String> labels = new ArrayList<>();
        for (Object[] row : DB.fetch(sql, values.toArray(), labels)) {
            Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < labels.size(); i++) {
                map.put(labels.get(i), row[i]);
            }
            result.add(map);
        }
        return result;
    }

    /** Writes each object: its header row (insert or update), its _l rows and its entries. */
    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects == null ? new DynamicObject[0] : objects) {
            DynamicObjectType type = object.getDynamicObjectType();
            if (!(type instanceof MainEntityType) || type.getAlias() == null) {
                throw new IllegalArgumentException("entity " + type + " has no table to save to");
            }
            saveRow(type, object, null, null);
        }
    }

    private static void saveRow(DynamicObjectType type, DynamicObject object, String fkColumn, Object fkValue) {
        DynamicProperty pk = type.getPrimaryKey();
        String table = type.getAlias();
        Object id = Values.convert(pk.getPropertyType(), object.get(pk.getName()));
        boolean exists = false;
        if (Values.isEmptyId(id)) {
            long newId = DB.genLongIds(table, 1)[0];
            id = pk.getPropertyType() == String.class ? String.valueOf(newId) : (Object) newId;
            object.set(pk.getName(), id);
        } else {
            exists = !DB.fetch("SELECT 1 FROM " + table + " WHERE " + pk.getAlias() + " = ?", new Object[] {id},
                    new ArrayList<>()).isEmpty();
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        if (fkColumn != null) {
            columns.add(fkColumn);
            values.add(fkValue);
        }
        List<DynamicProperty> mlProps = new ArrayList<>();
        List<DynamicCollectionProperty> entries = new ArrayList<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof DynamicProperty) || p == pk) {
                continue;
            }
            DynamicProperty property = (DynamicProperty) p;
            if (property instanceof DynamicCollectionProperty) {
                entries.add((DynamicCollectionProperty) property);
            } else if (property.getAlias() == null || property.getAlias().isEmpty() || property.isDbIgnore()) {
                continue;
            } else if (property instanceof MuliLangTextProp) {
                mlProps.add(property);
            } else {
                if (!exists && property instanceof CreateDateProp && object.get(property.getName()) == null) {
                    object.set(property.getName(), new Date());
                }
                columns.add(property.getAlias());
                values.add(columnValue(object, property));
            }
        }
        if (exists) {
            List<String> sets = new ArrayList<>();
            for (String column : columns) {
                sets.add(column + " = ?");
            }
            values.add(id);
            if (!sets.isEmpty()) {
                DB.execute(null, "UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + pk.getAlias() + " = ?",
                        values.toArray());
            }
        } else {
            columns.add(0, pk.getAlias());
            values.add(0, id);
            DB.execute(null, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        }
        if (!mlProps.isEmpty()) {
            saveLocales(table + "_l", pk.getAlias(), id, object, mlProps);
        }
        for (DynamicCollectionProperty entry : entries) {
            saveEntries(entry, object, id);
        }
    }

    private static Object columnValue(DynamicObject object, DynamicProperty property) {
        Object value = object.get(property.getName());
        if (property instanceof BasedataProp) {
            BasedataProp base = (BasedataProp) property;
            Class<?> idType = EntityQuery.refType(base).getPrimaryKey().getPropertyType();
            Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            if (id == null && base.getRefIdProp() != null) {
                id = object.get(base.getRefIdProp().getName());
            }
            id = Values.convert(idType, id);
            return id == null && idType == Long.class ? 0L : id;
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value;
    }

    private static void saveLocales(String table, String pkColumn, Object id, DynamicObject object,
            List<DynamicProperty> mlProps) {
        DB.execute(null, "DELETE FROM " + table + " WHERE " + pkColumn + " = ?", id);
        Map<String, Map<String, String>> byLocale = new LinkedHashMap<>();
        for (DynamicProperty property : mlProps) {
            Object value = object.get(property.getName());
            if (value instanceof LocaleString) {
                for (Map.Entry<String, String> text : ((LocaleString) value).entrySet()) {
                    byLocale.computeIfAbsent(text.getKey(), k -> new LinkedHashMap<>()).put(property.getAlias(), text.getValue());
                }
            } else if (value != null) {
                byLocale.computeIfAbsent(Lang.get().toString(), k -> new LinkedHashMap<>())
                        .put(property.getAlias(), value.toString());
            }
        }
        for (Map.Entry<String, Map<String, String>> locale : byLocale.entrySet()) {
            List<String> columns = new ArrayList<>(List.of(pkColumn, "flocaleid"));
            List<Object> values = new ArrayList<>(List.of(id, locale.getKey()));
            columns.addAll(locale.getValue().keySet());
            values.addAll(locale.getValue().values());
            DB.execute(null, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", values.toArray());
        }
    }

    private static void saveEntries(DynamicCollectionProperty property, DynamicObject parent, Object parentId) {
        DynamicObjectType itemType = property.getDynamicCollectionItemPropertyType();
        if (!(itemType instanceof EntryType) || itemType.getAlias() == null) {
            return;
        }
        EntryType entry = (EntryType) itemType;
        String pk = entry.getPrimaryKey().getAlias();
        if (hasMl(entry)) {
            DB.execute(null, "DELETE FROM " + entry.getAlias() + "_l WHERE " + pk + " IN (SELECT " + pk + " FROM "
                    + entry.getAlias() + " WHERE " + entry.getForeignKey() + " = ?)", parentId);
        }
        DB.execute(null, "DELETE FROM " + entry.getAlias() + " WHERE " + entry.getForeignKey() + " = ?", parentId);
        DynamicObjectCollection rows = parent.getDynamicObjectCollection(property.getName());
        DynamicProperty seq = entry.getProperty("seq");
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (seq != null && Values.isEmptyId(row.get("seq"))) {
                row.set("seq", i + 1);
            }
            saveRow(entry, row, entry.getForeignKey(), parentId);
        }
    }
}
