package kd.fi.bd.util;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Account versioning: version dates, versioned accounts and subordinate accounts.
 */
public class AccountVersionUtil {
    public static DataSet getAllDirectSubordinateAccounts(long useOrgId, long accountTableId, String longnumber, Integer level) {
        throw new UnsupportedOperationException("account query needs the database");
    }

    public static DataSet getAllSubordinateOrgAccounts(long useOrgId, long accountTableId, String number) {
        throw new UnsupportedOperationException("account query needs the database");
    }

    public static boolean isAccountVersionalized(DynamicObject account) {
        throw new UnsupportedOperationException("version lookup needs the database");
    }

    public static Date getStartDate() {
        throw new UnsupportedOperationException("enable-year date needs the database");
    }

    public static Date getEndDate() {
        throw new UnsupportedOperationException("open version end date not defined yet");
    }

    public static boolean isUseNewAssignMethodSystemProperty() {
        throw new UnsupportedOperationException("system property switch not defined yet");
    }

    public static boolean isRebuildDataUseRangeSystemProperty() {
        throw new UnsupportedOperationException("system property switch not defined yet");
    }
}
