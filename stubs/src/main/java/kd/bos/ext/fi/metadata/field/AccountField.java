// Stand-in of the host platform's API: not part of the product.
package kd.bos.ext.fi.metadata.field;

import kd.bos.metadata.entity.commonfield.Field;

public class AccountField extends Field {
    private boolean viewDetail;
    private boolean displayFullname;
    private String displayProp;

    public boolean isViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public boolean isDisplayFullname() {
        return displayFullname;
    }

    public void setDisplayFullname(boolean displayFullname) {
        this.displayFullname = displayFullname;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }
}
