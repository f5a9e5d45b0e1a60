// Stand-in of the host platform's API: not part of the product.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.QueryDataSet;

/**
 * Runs SQL on the platform database: one in-memory H2 database (MSSQLServer mode) for every
 * route. The schema comes from schema.sql on the class path; ids come from one sequence.
 */
public class DB {
    /**
     * Every route, and the algoKey of each query, is ignored: all statements run on this one
     * in-memory H2 database in MSSQLServer mode, whereas the platform runs each statement on the
     * database its DBRoute names.
     */
    private static final String URL = "jdbc:h2:mem:kd;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;"
            + "DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static final String SEQUENCE = "kd_id_seq";
    private static Connection connection;

    private DB() {
    }

    /**
     * Drops every object and loads the schema again.
     */
    public static synchronized void reset() {
        try (Statement st = connection().createStatement()) {
            st.execute("DROP ALL OBJECTS");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        loadSchema();
    }

    private static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(URL);
                loadSchema();
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void loadSchema() {
        String script;
        try (InputStream in = DB.class.getResourceAsStream("/schema.sql")) {
            script = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (Statement st = connection.createStatement()) {
            StringBuilder text = new StringBuilder();
            for (String line : script.split("\n")) {
                if (!line.trim().startsWith("--")) {
                    text.append(line).append('\n');
                }
            }
            for (String sql : text.toString().split(";\\s*\n")) {
                if (!sql.trim().isEmpty()) {
                    st.execute(sql);
                }
            }
            st.execute("CREATE SEQUENCE IF NOT EXISTS " + SEQUENCE + " START WITH 100000000");
        } catch (SQLException e) {
            throw new IllegalStateException("schema.sql: " + e.getMessage(), e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return new QueryDataSet(sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return new QueryDataSet(sql.getSQL(), sql.getParams());
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static synchronized <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /**
     * Runs one statement; returns the number of rows it changed.
     */
    public static synchronized int execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
            return Math.max(ps.getUpdateCount(), 0);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static synchronized int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        if (params == null || params.isEmpty()) {
            return new int[0];
        }
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (Object[] row : params) {
                bind(ps, row);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    public static synchronized long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        try (Statement st = connection().createStatement()) {
            for (int i = 0; i < count; i++) {
                try (ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR " + SEQUENCE)) {
                    rs.next();
                    ids[i] = rs.getLong(1);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }

    /**
     * Runs a query and returns all its rows (column label -> value), for the DataSet.
     */
    public static synchronized List<Object[]> fetch(String sql, Object[] params, List<String> labels) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            int n = rs.getMetaData().getColumnCount();
            labels.clear();
            for (int i = 1; i <= n; i++) {
                labels.add(rs.getMetaData().getColumnLabel(i));
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int i = 0; i < n; i++) {
                    row[i] = value(rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    /**
     * The column labels of a query, without running it.
     */
    public static synchronized List<String> columns(String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            List<String> labels = new ArrayList<>();
            for (int i = 1; i <= ps.getMetaData().getColumnCount(); i++) {
                labels.add(ps.getMetaData().getColumnLabel(i));
            }
            return labels;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [" + sql + "]", e);
        }
    }

    private static Object value(Object v) throws SQLException {
        if (v instanceof java.sql.Clob) {
            return ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length());
        }
        if (v instanceof java.sql.Timestamp || v instanceof java.sql.Date) {
            return new java.util.Date(((java.util.Date) v).getTime());
        }
        return v;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
                ps.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) p).getTime()));
            } else if (p instanceof Boolean) {
                ps.setString(i + 1, (Boolean) p ? "1" : "0");
            } else {
                ps.setObject(i + 1, p);
            }
        }
    }
}
