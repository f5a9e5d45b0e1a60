package kd.fi.bd.util;

/**
 * Stored parameter values of an app; the default when a parameter is unset.
 */
public class BillParamUtil {
    public static boolean getBooleanValue(String app, String key, boolean defaultValue) {
        throw new UnsupportedOperationException("parameter store needs the database");
    }

    public static int getIntegerValue(String app, String key, int defaultValue) {
        throw new UnsupportedOperationException("parameter store needs the database");
    }

    public static String getStringValue(String app, String key, String defaultValue) {
        throw new UnsupportedOperationException("parameter store needs the database");
    }
}
