/*
 * Keeps progress counters in static in-process maps keyed by task id. The task calls setTotalCount
 * once, then increaseExcutedCount per org, while readers poll the getters, and clearCache drops
 * both entries. The concurrent map and atomic counters let the task thread update while other
 * threads read.
 */
package kd.fi.bd.accounttableref;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Progress counters of an account table reference task, keyed by task id: the task publishes them,
 * the progress form reads them.
 */
public class AccountTableRefTaskHelper {
    private static final Map<String, AtomicInteger> TOTAL = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> EXECUTED = new ConcurrentHashMap<>();

    public static int getTotalCount(String taskId) {
        AtomicInteger count = TOTAL.get(taskId);
        // An unknown task id reads 0, so polling before the task starts or after clearCache shows
        // zero instead of failing.
        return count == null ? 0 : count.get();
    }

    public static int getExcutedCount(String taskId) {
        AtomicInteger count = EXECUTED.get(taskId);
        return count == null ? 0 : count.get();
    }

    public static void clearCache(String taskId) {
        TOTAL.remove(taskId);
        EXECUTED.remove(taskId);
    }

    static void setTotalCount(String taskId, int total) {
        // Replaces both counters, so the executed count restarts at 0.
        TOTAL.put(taskId, new AtomicInteger(total));
        EXECUTED.put(taskId, new AtomicInteger(0));
    }

    static void increaseExcutedCount(String taskId) {
        // computeIfAbsent makes an increment before setTotalCount start from 0 instead of being
        // lost.
        EXECUTED.computeIfAbsent(taskId, k -> new AtomicInteger(0)).incrementAndGet();
    }
}
