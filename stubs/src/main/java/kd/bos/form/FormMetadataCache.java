// Stand-in of the host platform's API: not part of the product.
package kd.bos.form;

import kd.bos.host.Forms;

public class FormMetadataCache {

    /**
     * The list settings of a bill from forms.json: the list form it opens in.
     */
    public static FormConfig getListFormConfig(String billFormId) {
        FormConfig config = new FormConfig();
        config.setListFormId(Forms.listOf(billFormId).getListFormId());
        return config;
    }
}
