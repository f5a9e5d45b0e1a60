// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A field pointing to a base-data entity; its value is that entity's DynamicObject, and the
 * companion "<name>_id" property holds the id.
 */
public class BasedataProp extends DynamicComplexProperty {
    private String baseEntityId;
    private String refIdPropName;
    private DynamicProperty refIdProp;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The stand-in's pickers show no display columns. */
    public void setDisplayProp(String displayProp) {
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public DynamicProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicProperty refIdProp) {
        this.refIdProp = refIdProp;
    }
}
