// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.EntityStore;

public class SaveServiceHelper {

    /** Writes each object's header, multi-language texts and entries; new objects get ids. */
    public static void save(DynamicObject[] dataEntities) {
        EntityStore.save(dataEntities);
    }
}
