// Stand-in of the host platform's API: not part of the product.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private List<ListField> listFields = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private QueryBuilder queryBuilder;
    private final QueryResult queryResult = new QueryResult();

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        throw new UnsupportedOperationException("the list query runs on the host's ORM");
    }

    public int getMaxCount() {
        throw new UnsupportedOperationException("the list count runs on the host's ORM");
    }
}
