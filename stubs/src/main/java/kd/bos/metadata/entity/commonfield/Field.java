// Stand-in of the host platform's API: not part of the product.
package kd.bos.metadata.entity.commonfield;

/**
 * A field of designer metadata. The stand-in builds no controls from it, so what it is set to
 * has no effect.
 */
public class Field {

    public void setId(String id) {
    }

    public void setKey(String key) {
    }
}
