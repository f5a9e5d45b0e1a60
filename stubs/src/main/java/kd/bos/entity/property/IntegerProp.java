// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** An integer field. */
public class IntegerProp extends DynamicSimpleProperty {
    public IntegerProp() {
        setPropertyType(Integer.class);
        setDefaultValue(0);
    }
}
