// Stand-in of the host platform's API: not part of the product.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A filter as a value: property, compare operator and value, with further filters nested by
 * "and" / "or". and() and or() change this filter and return it. A join filter (joinSQL) carries
 * join text for the query of an entity instead of a condition.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String AND = "and";
    public static final String OR = "or";

    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    private String joinSql;
    private Object[] joinParams;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    private QFilter() {
    }

    /**
     * A filter that joins the given SQL text (for example "inner join t_x x on x.fid =
     * entity.fid") into the query of the entity.
     */
    public static QFilter joinSQL(String entityName, String joinSql, Object[] params) {
        QFilter filter = new QFilter();
        filter.joinSql = joinSql;
        filter.joinParams = params == null ? new Object[0] : params;
        return filter;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(AND, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(OR, filter));
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public List<QFilterNest> getNests() {
        return Collections.unmodifiableList(nests);
    }

    public boolean isJoinSQL() {
        return joinSql != null;
    }

    public String getJoinSql() {
        return joinSql;
    }

    public Object[] getJoinParams() {
        return joinParams;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (isJoinSQL()) {
            text.append(joinSql);
        } else {
            text.append(property).append(' ').append(cp).append(' ').append(valueText(value));
        }
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    private static String valueText(Object value) {
        if (value instanceof String) {
            return "'" + value + "'";
        }
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            for (Object item : (Object[]) value) {
                items.add(valueText(item));
            }
            return "(" + String.join(",", items) + ")";
        }
        if (value instanceof Iterable) {
            List<String> items = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                items.add(valueText(item));
            }
            return "(" + String.join(",", items) + ")";
        }
        return String.valueOf(value);
    }

    /**
     * One nested filter and how it joins ("and" / "or") the filter that holds it.
     */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
