// Stand-in of the host platform's API: not part of the product.
package kd.bos.ext.fi.entity.property;

import kd.bos.entity.property.BasedataProp;

/**
 * A base-data field pointing to accounts.
 */
public class AccountProp extends BasedataProp {
    private boolean displayFullname;

    public boolean isDisplayFullname() {
        return displayFullname;
    }

    public void setDisplayFullname(boolean displayFullname) {
        this.displayFullname = displayFullname;
    }
}
