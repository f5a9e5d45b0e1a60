// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class MulBasedataEdit extends BasedataEdit {
    public void setCaption(LocaleString caption) {
        throw new UnsupportedOperationException("needs the host view");
    }
}
