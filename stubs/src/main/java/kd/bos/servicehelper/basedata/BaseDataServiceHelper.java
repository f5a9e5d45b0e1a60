// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Base-data use ranges: the rows of <table>_u (fdataid, fuseorgid) say which org may use which
 * record of an entity stored in <table>; <table>usereg is the register they are built from.
 * The control view of an entity is its row of t_bd_ctrlview.
 */
public class BaseDataServiceHelper {
    private static final DBRoute ROUTE = DBRoute.basedata;

    /**
     * id in (the records the org may use), or null when the entity has no use range.
     */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        String table = useRangeTable(entityName);
        if (table == null) {
            return null;
        }
        List<Long> ids = DB.query(ROUTE, "select fdataid from " + table + " where fuseorgid = ?",
                new Object[] {orgId}, rs -> {
                    List<Long> list = new ArrayList<>();
                    while (rs.next()) {
                        list.add(rs.getLong(1));
                    }
                    return list;
                });
        return new QFilter("id", "in", ids);
    }

    /**
     * The org view (bos_org_viewschema) that controls the entity, or null when none is set.
     */
    public static DynamicObject getCtrlview(String entityName) {
        Long viewId = DB.query(ROUTE, "select fctrlviewid from t_bd_ctrlview where fentitynumber = ?",
                new Object[] {entityName}, rs -> rs.next() ? rs.getLong(1) : null);
        return viewId == null ? null : BusinessDataServiceHelper.loadSingle(viewId, "bos_org_viewschema");
    }

    /**
     * Rebuilds the use range of the orgs from the register.
     */
    public static void refreshBaseDataUseRange(String entityName, List<Long> orgIds) {
        String table = useRangeTable(entityName);
        if (table == null) {
            return;
        }
        String register = table.substring(0, table.length() - 2) + "usereg";
        for (Long orgId : orgIds) {
            DB.execute(ROUTE, "delete from " + table + " where fuseorgid = ?", orgId);
            DB.execute(ROUTE, "insert into " + table + " (fdataid, fuseorgid) select distinct fdataid, fuseorgid from "
                    + register + " where fuseorgid = ?", orgId);
        }
    }

    /**
     * <table>_u of the entity, or null when the schema has none.
     */
    static String useRangeTable(String entityName) {
        String table = EntityMetadataCache.getDataEntityType(entityName).getAlias() + "_u";
        boolean exists = DB.query(ROUTE, "select 1 from information_schema.tables where lower(table_name) = ?",
                new Object[] {table.toLowerCase()}, rs -> rs.next());
        return exists ? table : null;
    }
}
