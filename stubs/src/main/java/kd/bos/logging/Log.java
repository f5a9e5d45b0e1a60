// Stand-in of the host platform's API: not part of the product.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String format, Object... args);

    void error(String message, Throwable e);
}
