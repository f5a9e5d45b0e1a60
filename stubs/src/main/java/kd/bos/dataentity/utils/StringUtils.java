// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.utils;

public class StringUtils {
    private StringUtils() {
    }

    /**
     * True for null or a value whose text is empty or only whitespace.
     */
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * The items' texts one after another (a null item adds nothing).
     */
    public static String join(Object[] items) {
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            if (item != null) {
                text.append(item);
            }
        }
        return text.toString();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
