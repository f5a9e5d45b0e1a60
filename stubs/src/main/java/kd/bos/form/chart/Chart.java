// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/**
 * Records each series' data when bound; the drawing options have no effect.
 */
public class Chart extends Control {
    private final List<PieSeries> series = new ArrayList<>();

    public void setShowTooltip(boolean showTooltip) {
    }

    public void setShowLegend(boolean showLegend) {
    }

    public void setLegendAlign(XAlign xAlign, YAlign yAlign) {
    }

    public PieSeries createPieSeries(String name) {
        PieSeries pieSeries = new PieSeries(name);
        series.add(pieSeries);
        return pieSeries;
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
