// Stand-in of the host platform's API: not part of the product.
package kd.bos.ext.fi.entity.property;

import kd.bos.entity.property.BasedataProp;

/**
 * A base-data field pointing to accounts.
 */
public class AccountProp extends BasedataProp {

    /** The stand-in shows no full names. */
    public void setDisplayFullname(boolean displayFullname) {
    }
}
