// Stand-in of the host platform's API: not part of the product.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

public class EntryAp {
    private String key;
    private final List<EntryFieldAp> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<EntryFieldAp> getItems() {
        return items;
    }
}
