// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class MulComboEdit extends Control {
    public void setComboItems(List<ComboItem> comboItems) {
        List<String> items = new ArrayList<>();
        for (ComboItem item : comboItems) {
            items.add(item.getValue() + "=" + item.getCaption());
        }
        record("combo " + getKey() + ": " + String.join(", ", items));
    }
}
