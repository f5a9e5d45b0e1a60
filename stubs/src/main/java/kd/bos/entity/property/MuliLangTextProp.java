// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A multi-language text field: its value is a LocaleString, its column lives in the table's _l
 * table (one row per language).
 */
public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp() {
        setPropertyType(LocaleString.class);
    }
}
