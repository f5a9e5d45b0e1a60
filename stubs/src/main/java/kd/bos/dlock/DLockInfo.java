// Stand-in of the host platform's API: not part of the product.
package kd.bos.dlock;

import java.io.Serializable;

public class DLockInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String desc;

    public DLockInfo(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
