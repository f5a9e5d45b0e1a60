package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * Account queries.
 */
public class AccountUtils {
    /**
     * The accounts the org can use in the account table; extraFilter null means none.
     */
    public static DataSet queryAccountDataSet(Long orgId, Long accountTableId, String selectFields, QFilter extraFilter) {
        List<QFilter> filters = new ArrayList<>(3);
        QFilter useRange = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId);
        // No use range: the org can use no account.
        filters.add(useRange != null ? useRange : new QFilter("id", "=", 0L));
        filters.add(new QFilter("accounttable", "=", accountTableId));
        if (extraFilter != null) {
            filters.add(extraFilter);
        }
        return QueryServiceHelper.queryDataSet(AccountUtils.class.getName(), "bd_accountview", selectFields,
                filters.toArray(new QFilter[0]), "number");
    }
}
