// Stand-in of the host platform's API: not part of the product.
package kd.bos.db;

import java.io.Serializable;
import java.util.Objects;

/**
 * The name of a database route ("fi", "gl", "basedata", ...).
 */
public class DBRoute implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DBRoute && Objects.equals(routeKey, ((DBRoute) o).routeKey);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(routeKey);
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
