// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) {
        record("text " + getKey() + ": " + text);
    }
}
