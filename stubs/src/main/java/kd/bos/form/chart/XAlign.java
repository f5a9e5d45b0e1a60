// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.chart;

public enum XAlign {
    center
}
