// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A long column (refId=true for the id column of a base-data field).
 */
public class LongProp extends DynamicSimpleProperty {
    public LongProp(boolean refId) {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }
}
