// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.impl.Values;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The data of a view: one DynamicObject of the form's entity type. Fields convert on set to their
 * type (a base-data field takes an id or the object); a change made outside beginInit/endInit
 * runs the view's beforePropertyChanged / propertyChanged.
 */
public class DataModel extends AbstractFormDataModel {
    private final FormView view;
    private MainEntityType type;
    private DynamicObject data;
    private int initDepth;
    /** The owner and property of the change whose beforePropertyChanged runs, and whether a plug-in set it meanwhile. */
    private Object[] changing;
    private boolean changeOverridden;
    private final Map<String, Integer> currentRows = new HashMap<>();

    public DataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.data = new DynamicObject(type);
    }

    /** The fields are looked up in this type from now on; the data stays. */
    void setType(MainEntityType type) {
        this.type = type;
    }

    void setDataEntity(DynamicObject data) {
        this.data = data;
        currentRows.clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    /** The header field, or the field of the given entry row (-1: the entry's current row). */
    @Override
    public Object getValue(String name, int rowIndex) {
        Slot slot = slot(name, rowIndex);
        if (slot == null || slot.owner == null) {
            return null;
        }
        if (slot.idOf != null) {
            Object value = slot.owner.get(slot.idOf.getName());
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getPkValue();
            }
            DynamicProperty idProp = slot.idOf.getRefIdProp();
            return idProp == null ? null : idProp.getDefaultValue();
        }
        return slot.owner.get(slot.property.getName());
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        Slot slot = slot(name, rowIndex);
        if (slot == null) {
            throw new IllegalArgumentException("no field " + name + " on " + type.getName());
        }
        if (slot.owner == null) {
            throw new IndexOutOfBoundsException("no row " + rowIndex + " of " + slot.entryKey);
        }
        DynamicProperty property = slot.idOf != null ? slot.idOf : slot.property;
        Object newValue = convert(property, value);
        Object oldValue = slot.owner.get(property.getName());
        if (changing != null && changing[0] == slot.owner && changing[1] == property) {
            // a plug-in sets the field while the user's change of it waits: the plug-in's value stands
            changeOverridden = true;
        }
        if (initDepth > 0 || view == null || same(oldValue, newValue)) {
            store(slot.owner, property, newValue);
            return;
        }
        int row = slot.entryKey == null ? 0 : slot.row;
        Object[] outer = changing;
        boolean outerOverridden = changeOverridden;
        changing = new Object[] {slot.owner, property};
        changeOverridden = false;
        try {
            view.propertyChange(property, row, oldValue, newValue, () -> {
                if (!changeOverridden) {
                    store(slot.owner, property, newValue);
                }
            });
        } finally {
            changing = outer;
            changeOverridden = outerOverridden;
        }
    }

    /** Sets a field as it is loaded, without change events (entry rows filled in a batch). */
    void put(DynamicObject owner, String name, Object value) {
        DynamicProperty property = owner.getDynamicObjectType().getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("no field " + name + " on " + owner.getDynamicObjectType().getName());
        }
        store(owner, property, convert(property, value));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        if (row != null) {
            return row;
        }
        return getEntryEntity(entryKey).isEmpty() ? -1 : 0;
    }

    void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        newRow(rows);
        int row = rows.size() - 1;
        currentRows.put(entryKey, row);
        return row;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] created = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            newRow(rows);
            created[i] = rows.size() - 1;
        }
        return created;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        List<String> fields = valueSetter.getFields();
        int[] created = new int[valueSetter.getRows().size()];
        int i = 0;
        for (List<Object> values : valueSetter.getRows()) {
            DynamicObject row = newRow(rows);
            for (int c = 0; c < fields.size() && c < values.size(); c++) {
                put(row, fields.get(c), values.get(c));
            }
            created[i++] = rows.size() - 1;
        }
        return created;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    /** Takes rows changed outside the model as the entry's rows. */
    @Override
    public void updateEntryCache(DynamicObjectCollection entryData) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty
                    && ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType() == entryData.getDynamicObjectType()) {
                DynamicObjectCollection rows = getEntryEntity(p.getName());
                if (rows != entryData) {
                    rows.clear();
                    rows.addAll(entryData);
                }
            }
        }
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    private DynamicObject newRow(DynamicObjectCollection rows) {
        DynamicObject row = rows.addNew();
        if (row.getDynamicObjectType() != null && row.getDynamicObjectType().getProperty("seq") != null) {
            row.set("seq", rows.size());
        }
        return row;
    }

    /** Where a field name lives: the header, an entry row, or the "_id" of a base-data field. */
    private static final class Slot {
        DynamicObject owner;
        DynamicProperty property;
        BasedataProp idOf;
        String entryKey;
        int row;
    }

    private Slot slot(String name, int rowIndex) {
        Slot slot = new Slot();
        if (find(type, name, slot)) {
            slot.owner = data;
            return slot;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty && !isMulBasedata((DynamicCollectionProperty) p)) {
                DynamicObjectType itemType = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                if (itemType != null && find(itemType, name, slot)) {
                    slot.entryKey = p.getName();
                    slot.row = rowIndex < 0 ? getEntryCurrentRowIndex(p.getName()) : rowIndex;
                    DynamicObjectCollection rows = getEntryEntity(p.getName());
                    slot.owner = slot.row >= 0 && slot.row < rows.size() ? rows.get(slot.row) : null;
                    return slot;
                }
            }
        }
        return null;
    }

    private static boolean find(DynamicObjectType owner, String name, Slot slot) {
        if (name.endsWith("_id")) {
            DynamicProperty base = owner.getProperty(name.substring(0, name.length() - 3));
            if (base instanceof BasedataProp) {
                slot.idOf = (BasedataProp) base;
                return true;
            }
        }
        DynamicProperty property = owner.getProperty(name);
        if (property != null) {
            slot.property = property;
            return true;
        }
        return false;
    }

    private static boolean isMulBasedata(DynamicCollectionProperty property) {
        DynamicObjectType itemType = property.getDynamicCollectionItemPropertyType();
        return itemType != null && itemType.getProperty("fbasedataid") instanceof BasedataProp;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return false;
        }
        return Objects.equals(a, b);
    }

    private static void store(DynamicObject owner, DynamicProperty property, Object value) {
        if (property instanceof DynamicCollectionProperty && value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = owner.getDynamicObjectCollection(property.getName());
            if (rows != value) {
                rows.clear();
                rows.addAll((DynamicObjectCollection) value);
            }
            return;
        }
        owner.set(property.getName(), value);
        if (property instanceof BasedataProp) {
            DynamicProperty idProp = ((BasedataProp) property).getRefIdProp();
            if (idProp != null) {
                owner.set(idProp.getName(), value == null ? idProp.getDefaultValue() : ((DynamicObject) value).getPkValue());
            }
        }
    }

    /** The value in the field's type: base data loaded by id, dates parsed, numbers and flags converted. */
    static Object convert(DynamicProperty property, Object value) {
        if (property instanceof BasedataProp) {
            return basedata((BasedataProp) property, value);
        }
        if (property instanceof DynamicCollectionProperty) {
            return collection((DynamicCollectionProperty) property, value);
        }
        return simple(property.getPropertyType(), value);
    }

    private static DynamicObject basedata(BasedataProp property, Object value) {
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        if ("".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0)) {
            return null;
        }
        String entity = property.getBaseEntityId();
        DynamicProperty pk = EntityMetadataCache.getDataEntityType(entity).getPrimaryKey();
        Object id = pk == null ? value : simple(pk.getPropertyType(), value);
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    /** A multi base-data field takes a list or array of ids (or objects): one row each, its fbasedataid the object. */
    private static Object collection(DynamicCollectionProperty property, Object value) {
        Object items = value instanceof Object[] ? Arrays.asList((Object[]) value) : value;
        if (!(items instanceof Collection) || items instanceof DynamicObjectCollection || !isMulBasedata(property)) {
            return value;
        }
        DynamicObjectType itemType = property.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        BasedataProp ref = (BasedataProp) itemType.getProperty("fbasedataid");
        for (Object item : (Collection<?>) items) {
            DynamicObject row = rows.addNew();
            store(row, ref, basedata(ref, item));
        }
        return rows;
    }

    static Object simple(Class<?> type, Object value) {
        if (type != null && type.isPrimitive()) {
            type = type == long.class ? Long.class : type == int.class ? Integer.class : Boolean.class;
        }
        if (type != null && Date.class.isAssignableFrom(type) && value != null && !(value instanceof Date)) {
            String text = value.toString().trim();
            return value instanceof Number ? new Date(((Number) value).longValue()) : text.isEmpty() ? null : parseDate(text);
        }
        return Values.convert(type, value);
    }

    private static Date parseDate(String text) {
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
