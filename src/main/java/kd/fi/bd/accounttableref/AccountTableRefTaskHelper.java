package kd.fi.bd.accounttableref;

/**
 * Progress counters of an account table reference task, keyed by task id.
 */
public class AccountTableRefTaskHelper {

    public static int getTotalCount(String taskId) {
        throw new UnsupportedOperationException("task counters need the app cache");
    }

    public static int getExcutedCount(String taskId) {
        throw new UnsupportedOperationException("task counters need the app cache");
    }

    public static void clearCache(String taskId) {
        throw new UnsupportedOperationException("task counters need the app cache");
    }
}
