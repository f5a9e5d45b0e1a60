// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;

public class MulComboEdit extends Control {
    public void setComboItems(List<ComboItem> comboItems) {
        throw new UnsupportedOperationException("needs the host view");
    }
}
