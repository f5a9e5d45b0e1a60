// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class MulBasedataEdit extends BasedataEdit {
    public void setCaption(LocaleString caption) {
        record("caption " + getKey() + ": " + caption);
    }
}
