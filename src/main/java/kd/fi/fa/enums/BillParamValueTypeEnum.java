package kd.fi.fa.enums;

/**
 * Value types of a bill parameter (fa_billparam_type.valuetype); each non-TEXT type has the field type + "val".
 */
public enum BillParamValueTypeEnum {
    TEXT("text"),
    PASSWORD("password"),
    BOOLEAN("boolean"),
    COMBOX("combox"),
    DATE("date"),
    LONG("long"),
    DECIMAL("decimal");

    private final String type;

    BillParamValueTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
