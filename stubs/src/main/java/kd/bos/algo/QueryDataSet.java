// Stand-in of the host platform's API: not part of the product.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.db.DB;
import kd.bos.orm.impl.Values;

/**
 * A DataSet over SQL text and its parameters. Each operation wraps the query as a subquery; the
 * first read runs it on the database and keeps the rows.
 */
public class QueryDataSet implements DataSet {
    private static final Pattern DOTTED = Pattern.compile("\"[^\"]*\"|'[^']*'|[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)+");

    private final String sql;
    private final Object[] params;
    private List<String> labels;
    private List<Object[]> rows;
    private int next;

    public QueryDataSet(String sql, Object[] params) {
        this.sql = sql.trim().replaceAll(";+$", "");
        this.params = params == null ? new Object[0] : params;
    }

    private QueryDataSet wrap(String head, String tail) {
        return new QueryDataSet(head + " FROM (" + sql + ") t" + (tail == null ? "" : " " + tail), params);
    }

    /**
     * Quotes the dotted column names ("org.name") of this query that the expression uses.
     */
    private String expr(String expression) {
        List<String> cols = null;
        Matcher m = DOTTED.matcher(expression);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String token = m.group();
            String repl = token;
            if (m.group(1) != null) {
                if (cols == null) {
                    cols = DB.columns(sql, params);
                }
                for (String c : cols) {
                    if (c.equalsIgnoreCase(token)) {
                        repl = "\"" + c + "\"";
                    }
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(repl));
        }
        m.appendTail(out);
        return out.toString();
    }

    private String exprs(String[] fields) {
        List<String> items = new ArrayList<>();
        for (String f : fields) {
            if (f != null && !f.trim().isEmpty()) {
                items.add(expr(f.trim()));
            }
        }
        return String.join(", ", items);
    }

    @Override
    public DataSet select(String[] fields) {
        return wrap("SELECT " + exprs(fields), null);
    }

    @Override
    public DataSet filter(String expression) {
        return wrap("SELECT *", "WHERE " + expr(expression));
    }

    @Override
    public DataSet orderBy(String[] fields) {
        return wrap("SELECT *", "ORDER BY " + exprs(fields));
    }

    @Override
    public DataSet union(DataSet other) {
        QueryDataSet o = (QueryDataSet) other;
        Object[] all = new Object[params.length + o.params.length];
        System.arraycopy(params, 0, all, 0, params.length);
        System.arraycopy(o.params, 0, all, params.length, o.params.length);
        return new QueryDataSet("SELECT * FROM (" + sql + ") t UNION ALL SELECT * FROM (" + o.sql + ") t2", all);
    }

    @Override
    public GroupbyDataSet groupBy() {
        return new Grouping();
    }

    @Override
    public int count(String field, boolean distinct) {
        List<Object[]> r = DB.fetch("SELECT COUNT(" + (distinct ? "DISTINCT " : "") + expr(field) + ") FROM (" + sql + ") t",
                params, new ArrayList<>());
        return ((Number) r.get(0)[0]).intValue();
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        if (rows == null) {
            labels = new ArrayList<>();
            rows = DB.fetch(sql, params, labels);
        }
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ResultRow(labels, rows.get(next++));
    }

    @Override
    public void close() {
        rows = null;
    }

    @Override
    public String toString() {
        return sql;
    }

    /**
     * A grouping without keys: its aggregates run over all rows.
     */
    private class Grouping implements GroupbyDataSet {
        private final List<String> aggregates = new ArrayList<>();

        @Override
        public GroupbyDataSet min(String field) {
            aggregates.add("MIN(" + expr(field) + ") AS \"" + field + "\"");
            return this;
        }

        @Override
        public DataSet finish() {
            return wrap("SELECT " + String.join(", ", aggregates), null);
        }
    }

    /**
     * A row read by column label, whatever its case.
     */
    public static class ResultRow implements Row {
        private final List<String> labels;
        private final Object[] values;

        public ResultRow(List<String> labels, Object[] values) {
            this.labels = labels;
            this.values = values;
        }

        @Override
        public Object get(String field) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).equalsIgnoreCase(field)) {
                    return values[i];
                }
            }
            throw new IllegalArgumentException("no field " + field + " in " + labels);
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v.toString();
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            if (v == null || v instanceof Long) {
                return (Long) v;
            }
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            String text = v.toString().trim();
            return text.isEmpty() ? null : Long.valueOf(text);
        }

        @Override
        public Boolean getBoolean(String field) {
            Object v = get(field);
            return v == null ? null : (Boolean) Values.convert(Boolean.class, v);
        }

        @Override
        public Date getDate(String field) {
            return (Date) get(field);
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder("{");
            for (int i = 0; i < labels.size(); i++) {
                text.append(i == 0 ? "" : ", ").append(labels.get(i)).append('=').append(values[i]);
            }
            return text.append('}').toString();
        }
    }
}
