// Stand-in of the host platform's API: not part of the product.
package kd.bos.orm.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

/**
 * The SQL of a query on an entity: the main table aliased by the entity's name, dotted paths
 * joined through base-data fields (their tables), entries (their tables) and multi-language
 * fields (the _l tables), QFilters as a parameterised WHERE.
 */
public class EntityQuery {
    private final MainEntityType type;
    private final String alias;
    private final StringBuilder joins = new StringBuilder();
    private final List<Object> joinParams = new ArrayList<>();
    private final Map<String, String> joinAliases = new HashMap<>();
    private final List<String> joinSqls = new ArrayList<>();
    private final List<Object> joinSqlParams = new ArrayList<>();
    private final List<Object> whereParams = new ArrayList<>();
    private final List<String> conditions = new ArrayList<>();
    private final Map<String, Column> selected = new LinkedHashMap<>();
    private String orderBy = "";

    public EntityQuery(String entityName) {
        this(EntityMetadataCache.getDataEntityType(entityName));
    }

    public EntityQuery(MainEntityType type) {
        this.type = type;
        this.alias = type.getName();
    }

    public MainEntityType getType() {
        return type;
    }

    /** One resolved path: its SQL and the property it ends on. */
    public static final class Column {
        final String sql;
        final DynamicProperty property;
        final Class<?> valueType;

        Column(String sql, DynamicProperty property, Class<?> valueType) {
            this.sql = sql;
            this.property = property;
            this.valueType = valueType;
        }

        public Class<?> getValueType() {
            return valueType;
        }
    }

    /** Selects "path [as] [alias]" items, separated by commas. */
    public EntityQuery select(String fields) {
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id";
        }
        for (String item : fields.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String label = words[words.length - 1];
            selected.put(label, resolve(words[0]));
        }
        return this;
    }

    public Map<String, Column> getSelected() {
        return selected;
    }

    public EntityQuery where(QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    String condition = condition(filter, whereParams);
                    if (condition != null) {
                        conditions.add(condition);
                    }
                }
            }
        }
        return this;
    }

    /** Orders by "path [asc|desc]" items, separated by commas. */
    public EntityQuery orderBy(String orderBys) {
        if (orderBys == null || orderBys.trim().isEmpty()) {
            return this;
        }
        List<String> items = new ArrayList<>();
        for (String item : orderBys.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            items.add(resolve(words[0]).sql + (words.length > 1 ? " " + words[1] : ""));
        }
        orderBy = items.isEmpty() ? "" : " ORDER BY " + String.join(", ", items);
        return this;
    }

    /** The SELECT of the chosen fields, each labelled by its alias or path. */
    public String sql() {
        List<String> items = new ArrayList<>();
        for (Map.Entry<String, Column> item : selected.entrySet()) {
            Column column = item.getValue();
            String expr = column.property instanceof BooleanProp
                    ? "CASE WHEN " + column.sql + " = '1' THEN TRUE ELSE FALSE END" : column.sql;
            items.add(expr + " AS \"" + item.getKey() + "\"");
        }
        return "SELECT " + String.join(", ", items) + from() + orderBy;
    }

    /** The SELECT of the given expression over the same joins and conditions. */
    public String sql(String expression) {
        return "SELECT " + expression + from() + orderBy;
    }

    public String pkColumn() {
        return alias + "." + type.getPrimaryKey().getAlias();
    }

    private String from() {
        StringBuilder sql = new StringBuilder(" FROM ").append(type.getAlias()).append(' ').append(alias);
        sql.append(joins);
        for (String joinSql : joinSqls) {
            sql.append(' ').append(joinSql);
        }
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        return sql.toString();
    }

    public Object[] params() {
        List<Object> all = new ArrayList<>(joinParams);
        all.addAll(joinSqlParams);
        all.addAll(whereParams);
        return all.toArray();
    }

    private String condition(QFilter filter, List<Object> params) {
        String condition;
        if (filter.isJoinSQL()) {
            joinSqls.add(filter.getJoinSql());
            Collections.addAll(joinSqlParams, filter.getJoinParams());
            condition = null;
        } else {
            condition = compare(filter.getProperty(), filter.getCP(), filter.getValue(), params);
        }
        for (QFilter.QFilterNest nest : filter.getNests()) {
            String other = condition(nest.getFilter(), params);
            if (other == null) {
                continue;
            }
            condition = condition == null ? other
                    : "(" + condition + ") " + (QFilter.OR.equalsIgnoreCase(nest.getOp()) ? "OR" : "AND") + " (" + other + ")";
        }
        return condition;
    }

    private String compare(String property, String cp, Object value, List<Object> params) {
        Column column = resolve(property.trim());
        String op = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        switch (op) {
            case "in":
            case "not in": {
                List<Object> items = items(value);
                if (items.isEmpty()) {
                    return "in".equals(op) ? "1 = 0" : "1 = 1";
                }
                List<String> marks = new ArrayList<>();
                for (Object item : items) {
                    marks.add("?");
                    params.add(Values.convert(column.valueType, item));
                }
                return column.sql + ("in".equals(op) ? " IN (" : " NOT IN (") + String.join(",", marks) + ")";
            }
            case "is null":
            case "is not null":
                return column.sql + " " + op.toUpperCase();
            case "like":
            case "not like":
                params.add(value == null ? null : value.toString());
                return column.sql + " " + op.toUpperCase() + " ?";
            case "=":
            case "!=":
            case "<>":
            case ">":
            case ">=":
            case "<":
            case "<=":
                params.add(Values.convert(column.valueType, value));
                return column.sql + " " + op + " ?";
            default:
                throw new IllegalArgumentException("QFilter operator not supported: " + cp);
        }
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Object[]) {
            Collections.addAll(items, (Object[]) value);
        } else if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null) {
            items.add(value);
        }
        return items;
    }

    /** The column of a dotted path ("org.name", "currencyentry.currency.id", "createorg_id"). */
    private Column resolve(String path) {
        String[] segments = path.split("\\.");
        DynamicObjectType current = type;
        String currentAlias = alias;
        String prefix = "";
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            boolean last = i == segments.length - 1;
            DynamicProperty property = current.getProperty(segment);
            if (property == null && segment.endsWith("_id")
                    && current.getProperty(segment.substring(0, segment.length() - 3)) instanceof BasedataProp) {
                BasedataProp base = (BasedataProp) current.getProperty(segment.substring(0, segment.length() - 3));
                property = base.getRefIdProp() != null ? base.getRefIdProp() : base;
            }
            if (property == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no field " + path);
            }
            if (property instanceof BasedataProp) {
                BasedataProp base = (BasedataProp) property;
                MainEntityType refType = refType(base);
                Class<?> idType = refType.getPrimaryKey().getPropertyType();
                String idColumn = currentAlias + "." + base.getAlias();
                if (last) {
                    return new Column(idColumn, base, idType);
                }
                if (i + 2 == segments.length && "id".equals(segments[i + 1])) {
                    return new Column(idColumn, refType.getPrimaryKey(), idType);
                }
                String key = prefix + segment;
                String joined = joinAliases.get(key);
                if (joined == null) {
                    joined = "j" + (joinAliases.size() + 1);
                    joinAliases.put(key, joined);
                    joins.append(" LEFT JOIN ").append(refType.getAlias()).append(' ').append(joined).append(" ON ")
                            .append(joined).append('.').append(refType.getPrimaryKey().getAlias()).append(" = ")
                            .append(idColumn);
                }
                current = refType;
                currentAlias = joined;
                prefix = key + ".";
            } else if (property instanceof DynamicCollectionProperty) {
                EntryType item = (EntryType) ((DynamicCollectionProperty) property).getDynamicCollectionItemPropertyType();
                if (last) {
                    return new Column(currentAlias + "." + current.getPrimaryKey().getAlias(), item.getPrimaryKey(),
                            item.getPrimaryKey().getPropertyType());
                }
                String key = prefix + segment;
                String joined = joinAliases.get(key);
                if (joined == null) {
                    joined = "j" + (joinAliases.size() + 1);
                    joinAliases.put(key, joined);
                    joins.append(" LEFT JOIN ").append(item.getAlias()).append(' ').append(joined).append(" ON ")
                            .append(joined).append('.').append(item.getForeignKey()).append(" = ").append(currentAlias)
                            .append('.').append(current.getPrimaryKey().getAlias());
                }
                current = item;
                currentAlias = joined;
                prefix = key + ".";
            } else {
                if (!last) {
                    throw new IllegalArgumentException("field " + segment + " of " + path + " is not base data");
                }
                if (property instanceof MuliLangTextProp) {
                    String key = prefix + "_l";
                    String joined = joinAliases.get(key);
                    if (joined == null) {
                        joined = "j" + (joinAliases.size() + 1);
                        joinAliases.put(key, joined);
                        String pk = current.getPrimaryKey().getAlias();
                        joins.append(" LEFT JOIN ").append(current.getAlias()).append("_l ").append(joined).append(" ON ")
                                .append(joined).append('.').append(pk).append(" = ").append(currentAlias).append('.')
                                .append(pk).append(" AND ").append(joined).append(".flocaleid = ?");
                        joinParams.add(Lang.get().toString());
                    }
                    return new Column(joined + "." + property.getAlias(), property, String.class);
                }
                Class<?> valueType = property.getPropertyType();
                return new Column(currentAlias + "." + property.getAlias(), property, valueType);
            }
        }
        throw new IllegalArgumentException("bad path " + path);
    }

    static MainEntityType refType(BasedataProp base) {
        if (base.getComplexType() instanceof MainEntityType) {
            return (MainEntityType) base.getComplexType();
        }
        return EntityMetadataCache.getDataEntityType(base.getBaseEntityId());
    }
}
