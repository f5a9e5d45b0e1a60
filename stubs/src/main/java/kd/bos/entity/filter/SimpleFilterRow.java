// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.filter;

/**
 * One row of a filter grid: field, compare operator ("=", "like", ">", "in", ...) and value.
 */
public class SimpleFilterRow {
    private String fieldName;
    private String compareType;
    private Object value;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
