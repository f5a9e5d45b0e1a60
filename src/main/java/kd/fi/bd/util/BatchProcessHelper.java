/*
 * Cuts a list into consecutive batches of at most BATCH_SIZE, runs the handler on each batch in
 * turn and concatenates the handler's results in batch order.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.ext.fi.thread.TaskType;

/**
 * Splits a list into batches and concatenates the handler's results in order.
 */
public class BatchProcessHelper {
    public static final int BATCH_SIZE = 100;

    /**
     * taskType is not read here; an empty items list calls the handler zero times and returns an
     * empty list.
     */
    public static <T, R> List<R> batchHandle(TaskType taskType, List<T> items, Function<List<T>, List<R>> handler) {
        List<R> results = new ArrayList<>(items.size());
        for (List<T> batch : split(items, BATCH_SIZE)) {
            results.addAll(handler.apply(batch));
        }
        return results;
    }

    static <T> List<List<T>> split(List<T> items, int batchSize) {
        List<List<T>> batches = new ArrayList<>();
        // Each batch is copied out of subList, so 250 items give the batches 0-99, 100-199 and
        // 200-249, each unaffected by later changes to items.
        for (int from = 0; from < items.size(); from += batchSize) {
            batches.add(new ArrayList<>(items.subList(from, Math.min(from + batchSize, items.size()))));
        }
        return batches;
    }
}
