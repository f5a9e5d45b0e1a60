// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.form.control.Control;

public class DateEdit extends Control {
    public void setMinDate(Date minDate) {
        record("min date " + getKey() + ": " + (minDate == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(minDate)));
    }
}
