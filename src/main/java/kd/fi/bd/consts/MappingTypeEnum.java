/*
 * Gives each mapping type a string value, returned by getValue.
 */
package kd.fi.bd.consts;

/**
 * Account mapping types.
 */
public enum MappingTypeEnum {
    BUDGET_ACCOUNTING("budget");

    private final String value;

    MappingTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
