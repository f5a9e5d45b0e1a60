// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.entity;

/**
 * The change flags of a data entity. The stand-in asks nothing on close, so it keeps none.
 */
public class DataEntityState {

    public void setBizChanged(int ordinal, Boolean changed) {
    }
}
