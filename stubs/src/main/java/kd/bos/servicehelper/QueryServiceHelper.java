// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.QueryDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.EntityQuery;
import kd.bos.orm.impl.Values;
import kd.bos.orm.query.QFilter;

/**
 * Queries an entity's fields (dotted paths allowed) as plain rows: a base-data field gives its id.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(null, entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return query(null, entityName, selectFields, filters, orderBys);
    }

    /**
     * This stub ignores algoKey, whereas the platform uses it as the key that names the DataSet
     * the query runs through.
     */
    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields,
            QFilter[] filters, String orderBys) {
        EntityQuery query = new EntityQuery(entityName).select(selectFields).where(filters).orderBy(orderBys);
        MainEntityType rowType = new MainEntityType(entityName);
        for (Map.Entry<String, EntityQuery.Column> column : query.getSelected().entrySet()) {
            rowType.addProperty(new DynamicSimpleProperty(column.getKey(), column.getValue().getValueType(), null));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        List<String> labels = new ArrayList<>();
        for (Object[] values : DB.fetch(query.sql(), query.params(), labels)) {
            DynamicObject row = new DynamicObject(rowType);
            int i = 0;
            for (Map.Entry<String, EntityQuery.Column> column : query.getSelected().entrySet()) {
                row.set(column.getKey(), Values.convert(column.getValue().getValueType(), values[i++]));
            }
            rows.add(row);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        EntityQuery query = new EntityQuery(entityName).where(filters);
        return !DB.fetch(query.sql("TOP 1 1"), query.params(), new ArrayList<>()).isEmpty();
    }

    /**
     * This stub also ignores algoKey here, unlike the platform, which uses it to name the returned
     * DataSet.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        EntityQuery query = new EntityQuery(entityName).select(selectFields).where(filters).orderBy(orderBys);
        return new QueryDataSet(query.sql(), query.params());
    }
}
