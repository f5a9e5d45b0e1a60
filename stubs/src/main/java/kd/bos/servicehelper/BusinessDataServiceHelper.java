// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.EntityStore;
import kd.bos.orm.query.QFilter;

/**
 * Loads whole entities (base-data fields as objects, entries as rows). The stand-in keeps no
 * cache: the "FromCache" loads read the database like the others.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * This stub ignores selectProperties and loads every field and entry of each matching record,
     * whereas the platform's load fills only the listed properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        return EntityStore.load(type, EntityStore.queryIds(type, filters, null).toArray());
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return EntityStore.load(type, pkArray);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] objects = EntityStore.load(EntityMetadataCache.getDataEntityType(entityName), new Object[] {pk});
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, selectProperties, filters);
        return objects.length == 0 ? null : objects[0];
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (DynamicObject object : load(entityName, selectProperties, filters)) {
            objects.put(object.getPkValue(), object);
        }
        return objects;
    }

    /** Nothing is cached, so nothing is dropped. */
    public static void removeCache(DynamicObjectType type) {
    }
}
