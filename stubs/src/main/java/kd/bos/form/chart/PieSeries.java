// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.chart;

public class PieSeries {
    private final String name;
    private ItemValue[] data;
    private String innerRadius;
    private String outerRadius;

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

    public String getInnerRadius() {
        return innerRadius;
    }

    public String getOuterRadius() {
        return outerRadius;
    }

    public void setRadius(String innerRadius, String outerRadius) {
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
    }
}
