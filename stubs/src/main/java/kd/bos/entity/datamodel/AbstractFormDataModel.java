// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        throw new UnsupportedOperationException("entry rows are created by the host's model");
    }
}
