// Stand-in of the host platform's API: not part of the product.
package kd.bos.sqlscript;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/**
 * Builds the insert script of the rows of a table that meet a condition.
 */
public class PreInsDataScriptBuilder {
    /**
     * The result map holds the script under "sql": one INSERT statement per row, each on its own line.
     */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String tableName, String fields, String where,
            Object[] whereParams, String orderBy) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select " + fields + " from " + tableName);
        if (where != null && !where.isEmpty()) {
            sql.append(" where " + where, whereParams);
        }
        if (orderBy != null && !orderBy.isEmpty()) {
            sql.append(" order by " + orderBy);
        }
        String script = DB.query(route, sql, rs -> toInserts(rs, tableName, fields));
        Map<String, Object> result = new HashMap<>();
        result.put("sql", script);
        return result;
    }

    private static String toInserts(ResultSet rs, String tableName, String fields) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        StringBuilder script = new StringBuilder();
        while (rs.next()) {
            if (script.length() > 0) {
                script.append('\n');
            }
            script.append("INSERT INTO ").append(tableName).append(" (").append(fields).append(") VALUES (");
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                if (i > 1) {
                    script.append(", ");
                }
                script.append(literal(rs.getObject(i)));
            }
            script.append(");");
        }
        return script.toString();
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Date) {
            return "'" + new java.sql.Timestamp(((Date) value).getTime()) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
