// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

/**
 * A text column; built with refId=true it is the id column of a base-data field.
 */
public class VarcharProp extends TextProp {
    private final boolean refId;

    public VarcharProp(boolean refId) {
        this.refId = refId;
    }

    public boolean isRefId() {
        return refId;
    }
}
