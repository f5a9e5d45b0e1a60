// Stand-in of the host platform's API: not part of the product.
package kd.bos.filter;

import kd.bos.entity.filter.FilterKeyValueCollections;

public class FilterContainerFilterValues {
    private final FilterKeyValueCollections otherFilterValues;

    public FilterContainerFilterValues(FilterKeyValueCollections otherFilterValues) {
        this.otherFilterValues = otherFilterValues;
    }

    public static FilterContainerFilterValues deSerialize(String text) {
        throw new UnsupportedOperationException("the filter container caches its values in the host's format");
    }

    public FilterKeyValueCollections getOtherFilterValues() {
        return otherFilterValues;
    }
}
