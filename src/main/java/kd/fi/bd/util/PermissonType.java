package kd.fi.bd.util;

/**
 * Permission kinds checked on an entity, each with the permission item it stands for.
 */
public enum PermissonType {
    NEW("new");

    private final String permItemId;

    PermissonType(String permItemId) {
        this.permItemId = permItemId;
    }

    public String getPermItemId() {
        return permItemId;
    }
}
