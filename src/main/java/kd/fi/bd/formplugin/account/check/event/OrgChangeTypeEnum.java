/*
 * Codes written to the type field of change-info records: "1" for move, "2" for enable and "3" for
 * function unfreeze.
 */
package kd.fi.bd.formplugin.account.check.event;

/**
 * <p>功能描述: 组织变更类型
 *
 */
public enum OrgChangeTypeEnum {

    //1-移动
    MOVE("1"),

    //2-启用
    ENABLE("2"),

    //3-功能解冻
    FUNCTION_UNFREEZE("3");

    private final String type;

    OrgChangeTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
