// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.list;

import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private final String selectFields;
    private final String orderBys;
    private QFilter[] filters;

    public QueryBuilder(String selectFields, QFilter[] filters, String orderBys) {
        this.selectFields = selectFields;
        this.filters = filters;
        this.orderBys = orderBys;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
