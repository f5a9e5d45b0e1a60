// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.impl.Values;

/**
 * A data entity: values held by property name, typed by a DynamicObjectType.
 */
public class DynamicObject {
    private final DynamicObjectType dynamicObjectType;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /**
     * The value under the name; an entry not yet set is created empty, a simple property not yet
     * set gives its default value. "x_id" gives the id of the base-data object x, and a dotted
     * name ("parent.number") reads through the base-data objects on the way.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty property = dynamicObjectType == null ? null : dynamicObjectType.getProperty(name);
        if (property != null && values.containsKey(property.getName())) {
            return values.get(property.getName());
        }
        if (property instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = new DynamicObjectCollection(
                    ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType());
            values.put(name, rows);
            return rows;
        }
        if (name.endsWith("_id") && dynamicObjectType != null) {
            String baseName = name.substring(0, name.length() - 3);
            if (dynamicObjectType.getProperty(baseName) instanceof DynamicComplexProperty
                    && values.containsKey(baseName)) {
                Object base = values.get(baseName);
                return base instanceof DynamicObject ? ((DynamicObject) base).getPkValue() : base;
            }
        }
        if (property == null && name.indexOf('.') > 0) {
            int dot = name.indexOf('.');
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return property == null ? null : property.getDefaultValue();
    }

    /**
     * Sets the value; a base-data object also sets its "x_id", and a new "x_id" drops an object x
     * of another id.
     */
    public void set(String name, Object value) {
        DynamicProperty property = dynamicObjectType == null ? null : dynamicObjectType.getProperty(name);
        // A long field converts the text of a number on set (grids fill ids as text, code reads them as Long).
        if (value instanceof String && property != null && property.getPropertyType() == Long.class
                && !(property instanceof DynamicComplexProperty)) {
            value = Values.convert(Long.class, value);
        }
        values.put(name, value);
        if (property instanceof BasedataProp && ((BasedataProp) property).getRefIdProp() != null) {
            DynamicProperty idProp = ((BasedataProp) property).getRefIdProp();
            Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            values.put(idProp.getName(), id == null ? idProp.getDefaultValue() : id);
        } else if (name.endsWith("_id") && property != null) {
            String baseName = name.substring(0, name.length() - 3);
            Object base = values.get(baseName);
            if (base instanceof DynamicObject && !String.valueOf(((DynamicObject) base).getPkValue()).equals(String.valueOf(value))) {
                values.remove(baseName);
            }
        }
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : (Long) Values.convert(Long.class, value);
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : (Integer) Values.convert(Integer.class, value);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && (Boolean) Values.convert(Boolean.class, value);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /**
     * The value of the type's primary key property ("id" when the type marks none).
     */
    public Object getPkValue() {
        DynamicProperty pk = dynamicObjectType == null ? null : dynamicObjectType.getPrimaryKey();
        return get(pk == null ? "id" : pk.getName());
    }

    @Override
    public String toString() {
        return (dynamicObjectType == null ? "" : dynamicObjectType.getName()) + values;
    }
}
