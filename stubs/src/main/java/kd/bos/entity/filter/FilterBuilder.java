// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Turns a filter grid's condition into a QFilter on an entity: the rows joined by "and".
 */
public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition filterCondition;
    private final boolean ignoreInvalidFilter;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition, boolean ignoreInvalidFilter) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
        this.ignoreInvalidFilter = ignoreInvalidFilter;
    }

    /**
     * A row whose field the entity lacks is skipped when invalid filters are ignored, and fails
     * otherwise; a row without a value is skipped when asked.
     */
    public void buildFilter(boolean ignoreFilterValueIsNull) {
        qFilter = null;
        for (SimpleFilterRow row : filterCondition.getFilterRow()) {
            String field = row.getFieldName();
            if (field == null || entityType.getProperty(field.split("\\.")[0]) == null) {
                if (ignoreInvalidFilter) {
                    continue;
                }
                throw new IllegalArgumentException("no field " + field + " in " + entityType.getName());
            }
            if (row.getValue() == null && ignoreFilterValueIsNull) {
                continue;
            }
            QFilter filter = new QFilter(field, row.getCompareType(), row.getValue());
            qFilter = qFilter == null ? filter : qFilter.and(filter);
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
