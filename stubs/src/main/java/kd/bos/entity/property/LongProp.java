// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/**
 * A long column; built with refId=true it is the id column of a base-data field.
 */
public class LongProp extends DynamicSimpleProperty {
    private final boolean refId;

    public LongProp(boolean refId) {
        this.refId = refId;
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }

    public boolean isRefId() {
        return refId;
    }
}
