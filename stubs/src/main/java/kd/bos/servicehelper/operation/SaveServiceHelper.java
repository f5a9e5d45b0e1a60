// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        throw new UnsupportedOperationException("needs the ORM");
    }
}
