// Stand-in of the host platform's API: not part of the product.
package kd.bos.algo;

import java.util.Iterator;

/**
 * A lazy query: operations wrap it, iterating runs it.
 */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    DataSet select(String[] fields);

    DataSet filter(String expression);

    DataSet orderBy(String[] fields);

    DataSet union(DataSet other);

    GroupbyDataSet groupBy();

    int count(String field, boolean distinct);

    boolean isEmpty();

    @Override
    void close();
}
