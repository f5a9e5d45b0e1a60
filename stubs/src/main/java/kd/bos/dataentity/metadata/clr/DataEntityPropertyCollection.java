// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private static final long serialVersionUID = 1L;

    /** The property of that name, matched ignoring case (the code reads "accountid_Id" too). */
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : this) {
            if (name != null && name.equalsIgnoreCase(p.getName())) {
                return p;
            }
        }
        return null;
    }
}
