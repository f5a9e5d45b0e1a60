// Stand-in of the host platform's API: not part of the product.
package kd.bos.db;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Runs SQL on the platform database.
 */
public class DB {
    private DB() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        throw new UnsupportedOperationException("DB.queryDataSet needs the database");
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        throw new UnsupportedOperationException("DB.queryDataSet needs the database");
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        throw new UnsupportedOperationException("DB.query needs the database");
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        throw new UnsupportedOperationException("DB.executeBatch needs the database");
    }

    public static long[] genLongIds(String table, int count) {
        throw new UnsupportedOperationException("DB.genLongIds needs the database sequence");
    }
}
