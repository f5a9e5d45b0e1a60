// Stand-in of the host platform's API: not part of the product.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
}
