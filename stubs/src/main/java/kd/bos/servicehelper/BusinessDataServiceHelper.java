// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        throw new UnsupportedOperationException("needs the entity metadata");
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("needs the ORM");
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        throw new UnsupportedOperationException("needs the ORM");
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        throw new UnsupportedOperationException("needs the ORM");
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        throw new UnsupportedOperationException("needs the ORM");
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("needs the ORM");
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        throw new UnsupportedOperationException("needs the ORM");
    }

    public static void removeCache(DynamicObjectType type) {
        throw new UnsupportedOperationException("needs the ORM");
    }
}
