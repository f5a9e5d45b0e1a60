package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * What the tests share: a fresh host and database with a current user, SQL to set up and read
 * the data, and the stand-in host's pages.
 */
public final class HostTestSupport {
    private static final DBRoute ROUTE = DBRoute.of("fi");

    private HostTestSupport() {
    }

    /** Empties the database and the host, and makes the user (and org) the current ones. */
    public static void reset(long userId, long orgId) {
        Host.reset();
        RequestContext context = RequestContext.getOrCreate();
        context.setUserId(String.valueOf(userId));
        context.setOrgId(orgId);
    }

    public static void sql(String... statements) {
        for (String statement : statements) {
            DB.execute(ROUTE, statement);
        }
    }

    /** The rows of a query, each a map of lower-case column label to value. */
    public static List<Map<String, Object>> rows(String sql, Object... params) {
        return DB.query(ROUTE, sql, params, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                    row.put(rs.getMetaData().getColumnLabel(c).toLowerCase(), rs.getObject(c));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static FormView open(String formId) {
        return Host.open(formId, null);
    }

    public static FormView open(String formId, Map<String, Object> params) {
        return Host.open(formId, params);
    }

    /**
     * Adds a form to the host's metadata for the tests, in the format of forms.json: for a part
     * that plugs into a form the product does not hold, such as a list plug-in's data provider.
     */
    public static void defineForm(String formId, String spec) {
        Forms.all().put(formId, JSON.parseObject(spec));
    }

    /** Whether the page showed a line containing the text. */
    public static boolean showed(FormView view, String text) {
        return view.shown().stream().anyMatch(line -> line.contains(text));
    }
}
