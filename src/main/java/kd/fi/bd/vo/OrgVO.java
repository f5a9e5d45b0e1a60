/*
 * Mutable holder of an org name; the no-argument constructor leaves the name null until setName is
 * called.
 */
package kd.fi.bd.vo;

/**
 * An org node's data.
 */
public class OrgVO {
    private String name;

    public OrgVO() {
    }

    public OrgVO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "OrgVO{name=" + name + "}";
    }
}
