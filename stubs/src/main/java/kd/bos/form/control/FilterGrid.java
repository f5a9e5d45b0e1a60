// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
    public FilterGridState getFilterGridState() {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void setEntityNumber(String entityNumber) {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void SetValue(FilterCondition filterCondition) {
        throw new UnsupportedOperationException("needs the host view");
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
