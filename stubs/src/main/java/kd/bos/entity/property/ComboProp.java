// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity.property;

/** A drop-down field; its value is the chosen item's text value. */
public class ComboProp extends TextProp {
}
