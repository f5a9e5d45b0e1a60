// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

/**
 * A text per language id ("zh_CN", "en_US", ...).
 */
public class LocaleString extends HashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(Lang.get().toString(), value);
    }

    /**
     * The text in the current request's language.
     */
    public String getLocaleValue() {
        return get(Lang.get().toString());
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
