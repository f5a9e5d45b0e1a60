// Stand-in of the host platform's API: not part of the product.
package kd.bos.lang;

import java.util.Locale;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE),
    zh_TW(Locale.TRADITIONAL_CHINESE),
    en_US(Locale.US);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The language of the current request; zh_CN when no request context is set.
     */
    public static Lang get() {
        RequestContext context = RequestContext.get();
        if (context == null || context.getLang() == null) {
            return zh_CN;
        }
        return context.getLang();
    }
}
