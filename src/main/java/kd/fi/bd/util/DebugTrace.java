package kd.fi.bd.util;

/**
 * The debug-trace switch (a trace record valid until its expiry time).
 */
public class DebugTrace {
    public static boolean enable() {
        throw new UnsupportedOperationException("debug trace switch needs the database");
    }
}
