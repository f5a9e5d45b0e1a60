// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Chart extends Control {
    private boolean showTooltip;
    private boolean showLegend;
    private XAlign legendXAlign;
    private YAlign legendYAlign;
    private final List<PieSeries> series = new ArrayList<>();

    public boolean isShowTooltip() {
        return showTooltip;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public XAlign getLegendXAlign() {
        return legendXAlign;
    }

    public YAlign getLegendYAlign() {
        return legendYAlign;
    }

    public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
        this.legendXAlign = xAlign;
        this.legendYAlign = yAlign;
    }

    public PieSeries createPieSeries(String name) {
        PieSeries pieSeries = new PieSeries(name);
        series.add(pieSeries);
        return pieSeries;
    }

    public List<PieSeries> getSeries() {
        return series;
    }

    public void bindData(Object bindingContext) {
        for (PieSeries pie : series) {
            List<String> items = new ArrayList<>();
            if (pie.getData() != null) {
                for (ItemValue item : pie.getData()) {
                    items.add(item.toString());
                }
            }
            record("chart " + getKey() + " " + pie.getName() + ": " + String.join(", ", items));
        }
    }
}
