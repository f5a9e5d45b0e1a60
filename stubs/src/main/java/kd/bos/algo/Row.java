// Stand-in of the host platform's API: not part of the product.
package kd.bos.algo;

import java.util.Date;

/**
 * One row of a DataSet; columns are read by name.
 */
public interface Row {
    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Boolean getBoolean(String field);

    Date getDate(String field);
}
