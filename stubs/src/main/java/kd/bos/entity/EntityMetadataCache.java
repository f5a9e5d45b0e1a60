// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity;

public class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityName) {
        throw new UnsupportedOperationException("entity metadata is not loaded yet: " + entityName);
    }
}
