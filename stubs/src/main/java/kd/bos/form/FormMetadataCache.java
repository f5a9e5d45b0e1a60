// Stand-in of the host platform's API: not part of the product.
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getListFormConfig(String billFormId) {
        throw new UnsupportedOperationException("form metadata comes with the stand-in host");
    }
}
