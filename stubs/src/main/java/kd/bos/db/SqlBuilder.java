// Stand-in of the host platform's API: not part of the product.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * SQL text built from pieces, with its "?" parameters in order. A space is put between two
 * pieces where neither side has one (so "SELECT top 101" then "a.fnumber" reads right), but not
 * after "." or "(" nor before ")" or "," (so " m." then a column name stays one name).
 */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String piece, Object... pieceParams) {
        join(piece);
        if (pieceParams != null) {
            params.addAll(Arrays.asList(pieceParams));
        }
        return this;
    }

    /**
     * Appends "prefix in (?, ?, ...)" with one parameter per value; an empty list gives
     * "prefix in (null)", which matches nothing.
     */
    public SqlBuilder appendIn(String prefix, List<?> values) {
        return appendIn(prefix, values == null ? new Object[0] : values.toArray());
    }

    public SqlBuilder appendIn(String prefix, Object[] values) {
        join(prefix);
        if (values == null || values.length == 0) {
            sql.append(" in (null)");
            return this;
        }
        sql.append(" in (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(")");
        params.addAll(Arrays.asList(values));
        return this;
    }

    public String getSQL() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }

    private void join(String piece) {
        if (piece == null || piece.isEmpty()) {
            return;
        }
        if (sql.length() > 0) {
            char last = sql.charAt(sql.length() - 1);
            char first = piece.charAt(0);
            boolean spaced = Character.isWhitespace(last) || Character.isWhitespace(first);
            boolean glued = last == '.' || last == '(' || first == ')' || first == ',';
            if (!spaced && !glued) {
                sql.append(' ');
            }
        }
        sql.append(piece);
    }

    @Override
    public String toString() {
        return sql + " " + params;
    }
}
