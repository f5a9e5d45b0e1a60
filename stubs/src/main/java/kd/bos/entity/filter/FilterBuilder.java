// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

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

    public void buildFilter(boolean ignoreFilterValueIsNull) {
        throw new UnsupportedOperationException("building a filter needs the host's entity metadata");
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
