// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

/** A decimal field. */
public class DecimalProp extends DynamicSimpleProperty {
    public DecimalProp() {
        setPropertyType(BigDecimal.class);
        setDefaultValue(BigDecimal.ZERO);
    }
}
