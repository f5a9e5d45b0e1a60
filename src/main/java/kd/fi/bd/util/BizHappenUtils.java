package kd.fi.bd.util;

import java.util.Date;
import java.util.Set;

/**
 * Whether accounts have business (vouchers, opening balances) in orgs.
 */
public class BizHappenUtils {
    public static boolean existOnLaterPeriods(Long accountId, Set<Long> orgIds, Date startDate) {
        throw new UnsupportedOperationException("business lookup needs the database");
    }

    public static boolean batchExist(Set<Long> accountIds, Set<Long> orgIds) {
        throw new UnsupportedOperationException("business lookup needs the database");
    }
}
