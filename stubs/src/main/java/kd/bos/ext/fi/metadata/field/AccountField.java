// Stand-in of the host platform's API: not part of the product.
package kd.bos.ext.fi.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class AccountField extends Field {
    private String displayProp;

    /** The stand-in draws no field, so the display options have no effect. */
    public void setViewDetail(boolean viewDetail) {
    }

    public void setDisplayFullname(boolean displayFullname) {
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
