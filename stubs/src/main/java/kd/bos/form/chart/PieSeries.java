// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.chart;

public class PieSeries {
    private final String name;
    private ItemValue[] data;

    public PieSeries(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ItemValue[] getData() {
        return data;
    }

    public void setData(ItemValue[] data) {
        this.data = data;
    }

    /** The stand-in draws nothing, so the radius has no effect. */
    public void setRadius(String innerRadius, String outerRadius) {
    }
}
