// Stand-in of the host platform's API: not part of the product.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String billFormId, boolean multiSelect) {
        throw new UnsupportedOperationException("form metadata comes with the stand-in host");
    }
}
