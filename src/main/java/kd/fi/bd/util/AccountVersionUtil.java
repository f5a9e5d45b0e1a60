package kd.fi.bd.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * Account versioning: version dates, versioned accounts and subordinate accounts.
 */
public class AccountVersionUtil {
    /**
     * The attribute columns that subordinate accounts fix on their superior account.
     */
    private static final String ATTRIBUTE_FIELDS = "id,number,ismanual,isallowca,acnotice,ischangecurrency,isjournal,"
            + "accrualdirection,isqty,acctcurrency";

    /**
     * The direct child accounts (one level down, under the account of that long number) of the
     * table that the org uses, with the attribute columns; null when there is none.
     */
    public static DataSet getAllDirectSubordinateAccounts(long useOrgId, long accountTableId, String longnumber, Integer level) {
        SqlBuilder sql = new SqlBuilder();
        sql.append("select u.fdataid from t_bd_account_u u inner join t_bd_account a on a.fid = u.fdataid");
        sql.append(" inner join t_bd_account p on p.fid = a.fparentid");
        sql.append(" where u.fuseorgid = ? and a.faccounttableid = ? and a.flevel = ? and p.flongnumber = ?",
                useOrgId, accountTableId, level + 1, longnumber);
        return queryAttributes(sql);
    }

    /**
     * The accounts of that number and table used by the org's subordinate orgs (not the org itself),
     * with the attribute columns; null when there is none.
     */
    public static DataSet getAllSubordinateOrgAccounts(long useOrgId, long accountTableId, String number) {
        List<Long> subOrgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("10", Collections.singletonList(useOrgId), false);
        if (subOrgIds.isEmpty()) {
            return null;
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select u.fdataid from t_bd_account_u u inner join t_bd_account a on a.fid = u.fdataid");
        sql.append(" where a.fnumber = ? and a.faccounttableid = ?", number, accountTableId);
        sql.appendIn(" and u.fuseorgid", subOrgIds);
        return queryAttributes(sql);
    }

    private static DataSet queryAttributes(SqlBuilder idSql) {
        Set<Long> ids = DB.query(DBRoute.of("fi"), idSql, rs -> {
            Set<Long> result = new HashSet<>();
            while (rs.next()) {
                result.add(rs.getLong(1));
            }
            return result;
        });
        if (ids.isEmpty()) {
            return null;
        }
        return QueryServiceHelper.queryDataSet(AccountVersionUtil.class.getName(), "bd_accountview", ATTRIBUTE_FIELDS,
                new QFilter[] {new QFilter("id", "in", ids)}, "number");
    }

    /**
     * Whether the account has another version (another account of the same master).
     */
    public static boolean isAccountVersionalized(DynamicObject account) {
        return QueryServiceHelper.exists("bd_accountview", new QFilter[] {
                new QFilter("masterid", "=", account.getLong("masterid")), new QFilter("id", "!=", account.getLong("id"))});
    }

    /**
     * The default start date of a new version: the first day of the current year.
     */
    public static Date getStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeServiceHelper.now());
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The end date of the current, open-ended account version: 2999-12-31.
     */
    public static Date getEndDate() {
        return Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * System property fi.bd.account.assign.newmethod: unassign through IAccountAssignService (default false).
     */
    public static boolean isUseNewAssignMethodSystemProperty() {
        return Boolean.parseBoolean(System.getProperty("fi.bd.account.assign.newmethod", "false"));
    }

    /**
     * System property fi.bd.account.assign.rebuilduserange: rebuild the use range of each org after an
     * unassign (default false).
     */
    public static boolean isRebuildDataUseRangeSystemProperty() {
        return Boolean.parseBoolean(System.getProperty("fi.bd.account.assign.rebuilduserange", "false"));
    }
}
