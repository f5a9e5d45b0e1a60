// Stand-in of the host platform's API: not part of the product.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

public class EntryAp {
    private final List<EntryFieldAp> items = new ArrayList<>();

    /** The stand-in builds no grid from it, so the key has no effect. */
    public void setKey(String key) {
    }

    public List<EntryFieldAp> getItems() {
        return items;
    }
}
