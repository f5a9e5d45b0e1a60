package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/**
 * Whether accounts have business (vouchers, opening balances) in orgs.
 */
public class BizHappenUtils {

    /**
     * Vouchers booked on or after the date, or opening balances of periods ending on or after it,
     * for the account in any of the orgs.
     */
    public static boolean existOnLaterPeriods(Long accountId, Set<Long> orgIds, Date startDate) {
        return exist(Collections.singleton(accountId), orgIds, startDate);
    }

    /**
     * Vouchers or opening balances for any of the accounts in any of the orgs, whatever the date.
     */
    public static boolean batchExist(Set<Long> accountIds, Set<Long> orgIds) {
        return exist(accountIds, orgIds, null);
    }

    private static boolean exist(Set<Long> accountIds, Set<Long> orgIds, Date fromDate) {
        if (accountIds.isEmpty() || orgIds.isEmpty()) {
            return false;
        }
        SqlBuilder voucher = new SqlBuilder();
        voucher.append("select top 1 ve.fid from t_gl_voucher v inner join t_gl_voucherentry ve on v.fid = ve.fid where 1 = 1");
        voucher.appendIn(" and ve.faccountid", new ArrayList<>(accountIds));
        voucher.appendIn(" and v.forgid", new ArrayList<>(orgIds));
        if (fromDate != null) {
            voucher.append(" and v.fbookeddate >= ?", fromDate);
        }
        SqlBuilder balance = new SqlBuilder();
        balance.append("select top 1 b.faccountid from t_gl_initbalance b inner join t_bd_period p on p.fid = b.fperiodid where 1 = 1");
        balance.appendIn(" and b.faccountid", new ArrayList<>(accountIds));
        balance.appendIn(" and b.forgid", new ArrayList<>(orgIds));
        if (fromDate != null) {
            balance.append(" and p.fenddate >= ?", fromDate);
        }
        return hasRow(voucher) || hasRow(balance);
    }

    private static boolean hasRow(SqlBuilder sql) {
        return DB.query(DBRoute.of("gl"), sql, rs -> rs.next());
    }
}
