// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity;

public class AppInfo {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
