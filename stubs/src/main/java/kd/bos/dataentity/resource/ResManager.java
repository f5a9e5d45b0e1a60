// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.resource;

public class ResManager {
    private ResManager() {
    }

    /**
     * The given text, formatted with the args when there are any.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
