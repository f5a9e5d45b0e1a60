// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity;

public class AppMetadataCache {
    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        throw new UnsupportedOperationException("app metadata needs the database: " + appNumber);
    }
}
