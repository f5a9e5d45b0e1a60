package kd.fi.bd.util;

/**
 * Call-source text for performance and debug logs.
 */
public class PerformanceMonitor {
    /**
     * The throwable's stack as "class.method(file:line)" frames joined by " <- ", innermost first.
     */
    public static String parseFullCallSource(Throwable throwable) {
        StringBuilder source = new StringBuilder();
        for (StackTraceElement element : throwable.getStackTrace()) {
            if (source.length() > 0) {
                source.append(" <- ");
            }
            source.append(element.getClassName()).append('.').append(element.getMethodName())
                    .append('(').append(element.getFileName()).append(':').append(element.getLineNumber()).append(')');
        }
        return source.toString();
    }
}
