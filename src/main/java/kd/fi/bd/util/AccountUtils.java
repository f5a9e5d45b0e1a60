package kd.fi.bd.util;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * Account queries.
 */
public class AccountUtils {
    /**
     * The accounts the org can use in the account table; extraFilter null means none.
     */
    public static DataSet queryAccountDataSet(Long orgId, Long accountTableId, String selectFields, QFilter extraFilter) {
        throw new UnsupportedOperationException("account query needs the database");
    }
}
