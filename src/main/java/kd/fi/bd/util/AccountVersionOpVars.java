/*
 * Each flag goes into the OperateOption as the string "true" or "false" under its variable name,
 * so readers receive strings.
 */
package kd.fi.bd.util;

import kd.bos.dataentity.OperateOption;

/**
 * Operation-option variables read by the versioned account save.
 */
public class AccountVersionOpVars {
    /**
     * These names are the keys the setters write; any code that reads the options must use the
     * same keys.
     */
    public static final String VERSIONING = "versioning";
    public static final String ADDING_ASSIST = "addingassist";
    public static final String IS_BATCH_ADDING_ASSIST = "isbatchaddingassist";

    public static void setVersioning(OperateOption option, boolean value) {
        option.setVariableValue(VERSIONING, String.valueOf(value));
    }

    public static void setAddingAssist(OperateOption option, boolean value) {
        option.setVariableValue(ADDING_ASSIST, String.valueOf(value));
    }

    public static void setIsBatchAddingAssist(OperateOption option, boolean value) {
        option.setVariableValue(IS_BATCH_ADDING_ASSIST, String.valueOf(value));
    }
}
