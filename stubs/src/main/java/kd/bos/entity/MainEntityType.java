// Stand-in of the host platform's API: not part of the product.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * The type of an entity: its properties, its table (alias), its app and database route.
 */
public class MainEntityType extends DynamicObjectType {
    private String appId;
    private String dbRouteKey;

    public MainEntityType(String name) {
        super(name);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    /**
     * Renumbers the property ordinals of the entity and of its entries after their property lists
     * changed.
     */
    public void createPropIndexsNoCache() {
        renumberProperties();
    }
}
