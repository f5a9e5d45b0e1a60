// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs extends EventObject {
    private final String fieldName;

    public HyperLinkClickArgs(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The stand-in's list opens nothing of its own on a link, so there is nothing to cancel. */
    public void setCancel(boolean cancel) {
    }
}
