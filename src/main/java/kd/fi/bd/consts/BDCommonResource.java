/*
 * Each text is loaded from the fi-bd-common resource project under its own key, so each call
 * returns the text in the current language.
 */
package kd.fi.bd.consts;

import kd.bos.dataentity.resource.ResManager;

/**
 * Localized texts shared across the finance base-data modules.
 */
public class BDCommonResource {

    public static String getSuccessText() {
        return ResManager.loadKDString("成功", "BDCommonResource_0", "fi-bd-common");
    }

    public static String getFailedText() {
        return ResManager.loadKDString("失败", "BDCommonResource_1", "fi-bd-common");
    }

    public static String getSkipText() {
        return ResManager.loadKDString("跳过", "BDCommonResource_2", "fi-bd-common");
    }

    /**
     * Template: org name, then account number.
     */
    public static String getMessageConstantsS001Text() {
        // Fill with String.format, org name first; the key must stay as written, since the text is
        // looked up by it.
        return ResManager.loadKDString("组织“%s”下不存在科目“%s”，已跳过。", "MeesageConstants_S001", "fi-bd-common");
    }
}
