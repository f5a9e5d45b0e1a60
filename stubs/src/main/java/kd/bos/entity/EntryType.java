// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The row type of an entry: its table (alias) and the column that points to the header's id.
 */
public class EntryType extends DynamicObjectType {
    private String foreignKey;

    public EntryType(String name) {
        super(name);
    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }
}
