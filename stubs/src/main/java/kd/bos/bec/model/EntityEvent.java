// Stand-in of the host platform's API: not part of the product.
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {

    private List<String> businesskeys;

    public List<String> getBusinesskeys() {
        return businesskeys;
    }

    public void setBusinesskeys(List<String> businesskeys) {
        this.businesskeys = businesskeys;
    }
}
