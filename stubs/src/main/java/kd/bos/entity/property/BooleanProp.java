// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** A yes/no field, stored as '1'/'0'. */
public class BooleanProp extends DynamicSimpleProperty {
    public BooleanProp() {
        setPropertyType(Boolean.class);
        setDefaultValue(Boolean.FALSE);
    }
}
