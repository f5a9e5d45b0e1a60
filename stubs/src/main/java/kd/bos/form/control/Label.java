// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        throw new UnsupportedOperationException("needs the host view");
    }
}
