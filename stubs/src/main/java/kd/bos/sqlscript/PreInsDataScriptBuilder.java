// Stand-in of the host platform's API: not part of the product.
package kd.bos.sqlscript;

import java.util.Map;

import kd.bos.db.DBRoute;

/**
 * Builds the insert script of the rows of a table that meet a condition.
 */
public class PreInsDataScriptBuilder {
    /**
     * The result map holds the script under "sql".
     */
    public Map<String, Object> genInsertSQLScript(DBRoute route, String tableName, String fields, String where,
            Object[] whereParams, String orderBy) {
        throw new UnsupportedOperationException("PreInsDataScriptBuilder needs the database");
    }
}
