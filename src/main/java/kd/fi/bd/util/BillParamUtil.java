/*
 * Reads one parameter value per app and key from fa_billparam, trimmed, and converts it to a
 * boolean, an int or a string. Each getter falls back to the caller's default when no row matches
 * or the trimmed value is empty.
 */
package kd.fi.bd.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * Stored parameter values of an app (fa_billparam: its bizapp and the number of its paramtype);
 * the default when a parameter is unset or its value does not convert.
 */
public class BillParamUtil {
    public static boolean getBooleanValue(String app, String key, boolean defaultValue) {
        String value = getValue(app, key);
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Any other non-empty text, such as "yes" or "0", yields false rather than the default.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public static int getIntegerValue(String app, String key, int defaultValue) {
        String value = getValue(app, key);
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Parsing through BigDecimal accepts "5" and "5.0" but rejects "5.5" or a value beyond
            // int range through intValueExact, and rejects non-numbers through
            // NumberFormatException; both cases return the default.
            return new BigDecimal(value).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getStringValue(String app, String key, String defaultValue) {
        String value = getValue(app, key);
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }

    private static String getValue(String app, String key) {
        DynamicObject param = QueryServiceHelper.queryOne("fa_billparam", "value",
                new QFilter[]{new QFilter("bizapp", "=", app), new QFilter("paramtype.number", "=", key)});
        String value = param == null ? null : param.getString("value");
        // Trimming here means a value of spaces only counts as empty in every getter.
        return value == null ? null : value.trim();
    }
}
