// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

/**
 * A filter grid: the entity it filters and the condition the user entered (or the form set).
 */
public class FilterGrid extends Control {
    private String entityNumber;
    private FilterCondition filterCondition = new FilterCondition();

    public FilterGridState getFilterGridState() {
        return new FilterGridState(filterCondition);
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        record("filter grid " + getKey() + ": " + entityNumber);
    }

    public void SetValue(FilterCondition filterCondition) {
        this.filterCondition = filterCondition == null ? new FilterCondition() : filterCondition;
        record("filter " + getKey() + ": " + this.filterCondition);
    }

    public static class FilterGridState {
        private final FilterCondition filterCondition;

        public FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
