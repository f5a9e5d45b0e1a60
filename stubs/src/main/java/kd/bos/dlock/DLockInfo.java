// Stand-in of the host platform's API: not part of the product.
package kd.bos.dlock;

import java.io.Serializable;

public class DLockInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String desc;

    public DLockInfo(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }
}
