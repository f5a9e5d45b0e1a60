// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class PackageDataEvent extends EventObject {
    private final String colKey;
    private Object formatValue;

    public PackageDataEvent(Object source, String colKey, Object formatValue) {
        super(source);
        this.colKey = colKey;
        this.formatValue = formatValue;
    }

    public String getColKey() {
        return colKey;
    }

    public Object getFormatValue() {
        return formatValue;
    }

    public void setFormatValue(Object formatValue) {
        this.formatValue = formatValue;
    }
}
