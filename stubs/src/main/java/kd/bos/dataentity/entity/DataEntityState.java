// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.entity;

import java.util.BitSet;

/**
 * The change flags of a data entity, one per property ordinal.
 */
public class DataEntityState {
    private final BitSet bizChanged = new BitSet();

    public void setBizChanged(int ordinal, Boolean changed) {
        bizChanged.set(ordinal, Boolean.TRUE.equals(changed));
    }

    public boolean isBizChanged(int ordinal) {
        return bizChanged.get(ordinal);
    }
}
