package kd.fi.bd.enums;

/**
 * Categories of account properties that a repair changes. ASST is the versioned modification.
 */
public enum AccountPropCategory {
    ASST("asst");

    private final String type;

    AccountPropCategory(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
