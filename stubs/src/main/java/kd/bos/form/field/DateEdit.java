// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {
    public void setMinDate(Date minDate) {
        throw new UnsupportedOperationException("needs the host view");
    }
}
