// Stand-in of the host platform's API: not part of the product.
package kd.bos.form;

public class FormConfig {
    private String listFormId;

    public String getListFormId() {
        return listFormId;
    }

    public void setListFormId(String listFormId) {
        this.listFormId = listFormId;
    }
}
