// Stand-in of the host platform's API: not part of the product.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.impl.Values;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries the rows of a list: the list's entity with its list fields (those the entity has) and
 * its filters, in the query builder's order. The host sets the entity, fields, filters and
 * builder before it asks for data.
 */
public class ListDataProvider {
    private String entityId;
    private List<ListField> listFields = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private QueryBuilder queryBuilder;
    private final QueryResult queryResult = new QueryResult();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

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

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    /**
     * The rows from start, at most limit of them. The rows' type is the list entity's type with
     * the selected fields, so a provider may add properties to it.
     */
    public DynamicObjectCollection getData(int start, int limit) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        String orderBy = queryBuilder == null ? null : queryBuilder.getOrderBys();
        DynamicObjectCollection all = QueryServiceHelper.query(entityId, selectFields(entityType),
                matchingFilter(entityType), orderBy == null || orderBy.isEmpty() ? null : orderBy);
        queryResult.setBillDataCount(all.size());
        queryResult.setDataCount(all.size());
        MainEntityType rowType = new MainEntityType(entityId);
        if (!all.isEmpty()) {
            for (IDataEntityProperty p : all.get(0).getDynamicObjectType().getProperties()) {
                boolean record = entityType.getProperty(p.getName()) instanceof BasedataProp;
                rowType.addProperty(new DynamicSimpleProperty(p.getName(), record ? DynamicObject.class : p.getPropertyType(), null));
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (int i = Math.max(0, start); i < all.size() && rows.size() < limit; i++) {
            DynamicObject row = rows.addNew();
            for (IDataEntityProperty p : rowType.getProperties()) {
                Object value = all.get(i).get(p.getName());
                // A whole base-data field comes as its record, as the list's ORM loads it.
                if (entityType.getProperty(p.getName()) instanceof BasedataProp) {
                    value = Values.isEmptyId(value) ? null
                            : BusinessDataServiceHelper.loadSingle(value, ((BasedataProp) entityType.getProperty(p.getName())).getBaseEntityId());
                }
                row.set(p.getName(), value);
            }
        }
        return rows;
    }

    /**
     * The filters pick the records; the rows are then queried by their ids, so a filter on a
     * multi-valued field (an entry, a multi base-data field) does not repeat a record's rows.
     */
    private QFilter[] matchingFilter(MainEntityType entityType) {
        if (qFilters.isEmpty()) {
            return new QFilter[0];
        }
        DynamicProperty pk = entityType.getPrimaryKey();
        String pkName = pk == null ? "id" : pk.getName();
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entityId, pkName, qFilters.toArray(new QFilter[0]))) {
            ids.add(row.get(pkName));
        }
        return new QFilter[] {new QFilter(pkName, "in", ids)};
    }

    public int getMaxCount() {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
        DynamicProperty pk = entityType.getPrimaryKey();
        return QueryServiceHelper.query(entityId, pk == null ? "id" : pk.getName(), matchingFilter(entityType)).size();
    }

    /** The primary key and the list fields whose first segment is a field of the entity. */
    private String selectFields(MainEntityType entityType) {
        Set<String> fields = new LinkedHashSet<>();
        DynamicProperty pk = entityType.getPrimaryKey();
        fields.add(pk == null ? "id" : pk.getName());
        for (ListField field : listFields) {
            String name = field.getFieldName();
            if (name != null && entityType.getProperty(name.split("\\.")[0]) != null) {
                fields.add(name);
            }
        }
        return String.join(",", fields);
    }
}
