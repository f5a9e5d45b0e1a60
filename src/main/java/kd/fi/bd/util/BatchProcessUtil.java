package kd.fi.bd.util;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;

/**
 * Runs a query per batch of ids and unions the results into one DataSet.
 */
public class BatchProcessUtil {
    public static final int BATCH_SIZE = 1000;

    /**
     * Never null: an empty id list runs the query once with an empty batch.
     */
    public static DataSet batchQueryDataSet(List<Long> ids, Function<List<Long>, DataSet> query) {
        if (ids.isEmpty()) {
            return query.apply(Collections.emptyList());
        }
        DataSet result = null;
        for (List<Long> batch : BatchProcessHelper.split(ids, BATCH_SIZE)) {
            DataSet batchData = query.apply(batch);
            result = result == null ? batchData : result.union(batchData);
        }
        return result;
    }
}
