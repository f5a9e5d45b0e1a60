/*
 * Supplies the form plugin's localized message texts through ResManager.loadKDString. Each getter
 * passes a default Chinese text, a resource key and the "fi-bd-formplugin" project. Several texts
 * are templates with %s or positional %1$s to %3$s placeholders that callers fill with
 * String.format.
 */
package kd.fi.bd.formplugin.consts;

import kd.bos.dataentity.resource.ResManager;

public final class FormpluginResource {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * getters.
     */
    private FormpluginResource() {
    }

    /**
     * No text is cached in a field, so every call asks ResManager again.
     */
    public static String getExecuteSuccessText() {
        return ResManager.loadKDString("执行成功。", "AccountviewEdit_26", "fi-bd-formplugin");
    }

    public static String getExecuteWarningText() {
        return ResManager.loadKDString("执行失败，操作结果中没有错误信息。", "FormpluginResource_0", "fi-bd-formplugin");
    }

    public static String getFailedMsg() {
        return ResManager.loadKDString("执行失败。", "FormpluginResource_1", "fi-bd-formplugin");
    }

    public static String getContinueSaveText() {
        return ResManager.loadKDString("继续保存", "AccountviewEdit_17", "fi-bd-formplugin");
    }

    public static String getCancelText() {
        return ResManager.loadKDString("取消", "AccountviewEdit_18", "fi-bd-formplugin");
    }

    public static String getDownloadText() {
        return ResManager.loadKDString("下载明细", "AccountviewEdit_19", "fi-bd-formplugin");
    }

    public static String getExportValidateFileName() {
        return ResManager.loadKDString("科目%s校验明细", "AccountviewEdit_20", "fi-bd-formplugin");
    }

    public static String getExportAddFileName() {
        return ResManager.loadKDString("科目%s保存明细", "AccountviewEdit_21", "fi-bd-formplugin");
    }

    /**
     * The placeholders take, in order, the number of orgs checked, the number that passed and the
     * number that failed. For example, format(text, 10, 8, 2) reports 10 checked, 8 passed and 2
     * failed.
     */
    public static String getExportValidateTitle() {
        return ResManager.loadKDString("上级组织添加核算维度，下级科目及下级组织同一科目会自动添加该维度。当前已校验%1$s个组织，%2$s个组织校验添加该维度成功，%3$s个组织校验添加核算维度失败。", "AccountviewEdit_22", "fi-bd-formplugin");
    }

    /**
     * The org name fills %1$s and the account fills %2$s.
     */
    public static String getAccountNameOrgName() {
        return ResManager.loadKDString("%1$s组织-%2$s科目：", "AccountviewEdit_23", "fi-bd-formplugin");
    }

    /**
     * This has the same three-count order as the validate title, but counts orgs operated on
     * rather than orgs checked.
     */
    public static String getExportAddTitle() {
        return ResManager.loadKDString("上级组织添加核算维度，下级科目及下级组织同一科目会自动添加该维度。当前已操作%1$s个组织，%2$s个组织添加该维度成功，%3$s个组织添加核算维度失败。", "AccountviewEdit_24", "fi-bd-formplugin");
    }

    public static String getOrgNotExistsText() {
        return ResManager.loadKDString("ID:%s 的组织不存在，可能被删除。", "AccountviewEdit_25", "fi-bd-formplugin");
    }

    /**
     * %s takes the user who is currently adding dimensions to the account.
     */
    public static String getAssistAddingMsg() {
        return ResManager.loadKDString("当前科目正在被用户%s进行添加维度操作，请稍后再试。", "FormpluginResource_2", "fi-bd-formplugin");
    }

    public static String getQueryLog() {
        return ResManager.loadKDString("联查日志", "FormpluginResource_3", "fi-bd-formplugin");
    }
}
