// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

/**
 * A text column (refId=true for the id column of a base-data field).
 */
public class VarcharProp extends TextProp {
    public VarcharProp(boolean refId) {
    }
}
