// Stand-in of the host platform's API: not part of the product.
package kd.bos.orm.impl;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Converts values between the database and the property types.
 */
public final class Values {
    private Values() {
    }

    /** The value in the given type: numbers, '1'/'0' flags and texts converted; null stays null. */
    public static Object convert(Class<?> type, Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        if (type == String.class) {
            return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value.toString();
        }
        if (type == LocaleString.class) {
            return new LocaleString(value.toString());
        }
        if (type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : text.isEmpty() ? 0L : Long.valueOf(text);
        }
        if (type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : text.isEmpty() ? 0 : Integer.valueOf(text);
        }
        if (type == BigDecimal.class) {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        }
        if (type == Boolean.class) {
            return value instanceof Number ? ((Number) value).intValue() != 0 : "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (type == Date.class && value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /** True for null, 0 and a blank text: an id that points to nothing. */
    public static boolean isEmptyId(Object id) {
        if (id == null) {
            return true;
        }
        if (id instanceof Number) {
            return ((Number) id).longValue() == 0L;
        }
        return id.toString().trim().isEmpty();
    }
}
