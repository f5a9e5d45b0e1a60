package kd.fi.bd.checktools.account.check;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.fi.bd.util.AccountVersionUtil;

/**
 * The rules of the account checks, one query each, over the current accounts (open end date) of
 * one account table. The account control checker runs them by type; the account health check and
 * the repair run the ASST rule. orgIds null means every org.
 */
public class AccountCheckRules {
    private static final DBRoute ROUTE = DBRoute.of("gl");
    /** Org structure view of accounting, where an org's parent controls its accounts. */
    private static final long ACCOUNTING_VIEW = 10L;

    /** The same-number account of the parent org (accounting view) controls an org's account. */
    private static final String CTRL_JOIN = " from t_bd_account a"
            + " inner join t_org_structure s on s.forgid = a.fcreateorgid and s.fviewid = ?"
            + " inner join t_bd_account p on p.fcreateorgid = s.fparentid and p.fnumber = a.fnumber"
            + " and p.faccounttableid = a.faccounttableid and p.fenddate = a.fenddate";

    public static class Finding {
        private final long orgId;
        private final long accountId;
        private final String number;
        private final Long ctrlAccountId;
        private final String desc;

        public Finding(long orgId, long accountId, String number, Long ctrlAccountId, String desc) {
            this.orgId = orgId;
            this.accountId = accountId;
            this.number = number;
            this.ctrlAccountId = ctrlAccountId;
            this.desc = desc;
        }

        public long getOrgId() {
            return orgId;
        }

        public long getAccountId() {
            return accountId;
        }

        public String getNumber() {
            return number;
        }

        /** The controlling account, for the rules that compare with it. */
        public Long getCtrlAccountId() {
            return ctrlAccountId;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * The findings of one rule (none for ALL: CheckHandle runs the rules one by one).
     */
    public static List<Finding> find(AccountCheckType type, long accountTableId, Set<Long> orgIds) {
        List<Finding> findings = new ArrayList<>();
        SqlBuilder sql = new SqlBuilder();
        String orgColumn = "a.fcreateorgid";
        String desc;
        switch (type) {
            case ASST:
                // An org's account whose assist items differ from those of its controlling account.
                sql.append("select a.fcreateorgid forgid, a.fid faccountid, a.fnumber fnumber, p.fid fctrlid" + CTRL_JOIN, ACCOUNTING_VIEW);
                sql.append(where() + " and (" + itemsMissing("a", "p") + " or " + itemsMissing("p", "a") + ")", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("核算维度与上级组织的同编码科目不一致。", "AccountCheckRules_0", "fi-bd-common");
                break;
            case CHECK_PROP:
                // An org's account whose balance direction or currency kind differs from its controlling account.
                sql.append("select a.fcreateorgid forgid, a.fid faccountid, a.fnumber fnumber, p.fid fctrlid" + CTRL_JOIN, ACCOUNTING_VIEW);
                sql.append(where() + " and (a.fdc <> p.fdc or a.facctcurrency <> p.facctcurrency)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("余额方向或外币核算与上级组织的同编码科目不一致。", "AccountCheckRules_1", "fi-bd-common");
                break;
            case HIGHER_AND_LOWER_ISLEAF:
                // A leaf with children, or a non-leaf without children.
                sql.append(select() + where() + " and ((a.fisleaf = '1' and " + hasChild() + ") or (a.fisleaf = '0' and not " + hasChild() + "))",
                        accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("明细标识与下级科目不符。", "AccountCheckRules_2", "fi-bd-common");
                break;
            case LONG_NUMBER_NAME:
                // A long number or long name other than the parent's joined with the account's own by "_".
                sql.append(select() + " left join t_bd_account p on p.fid = a.fparentid"
                        + " left join t_bd_account_l al on al.fid = a.fid and al.flocaleid = ?"
                        + " left join t_bd_account_l pl on pl.fid = p.fid and pl.flocaleid = ?", "zh_CN", "zh_CN");
                sql.append(where() + " and (a.flongnumber <> case when p.fid is null then a.fnumber else concat(p.flongnumber, '_', a.fnumber) end"
                        + " or al.ffullname <> case when p.fid is null then al.fname else concat(pl.ffullname, '_', al.fname) end)",
                        accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("长编码或长名称与上级科目不符。", "AccountCheckRules_3", "fi-bd-common");
                break;
            case REPEAT:
                // Two current accounts of the table with one number in one org.
                sql.append(select() + where() + " and exists (select 1 from t_bd_account b where b.fid <> a.fid and b.fnumber = a.fnumber"
                        + " and b.fcreateorgid = a.fcreateorgid and b.faccounttableid = a.faccounttableid and b.fenddate = a.fenddate)",
                        accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("同一组织下科目编码重复。", "AccountCheckRules_4", "fi-bd-common");
                break;
            case DEFECT_REL:
                // A parent that is not in the table.
                sql.append(select() + where() + " and a.fparentid <> 0 and not exists (select 1 from t_bd_account p"
                        + " where p.fid = a.fparentid and p.faccounttableid = a.faccounttableid)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("上级科目不存在。", "AccountCheckRules_5", "fi-bd-common");
                break;
            case BIZ_CHECK:
                // A non-leaf account that has voucher entries.
                sql.append(select() + where() + " and a.fisleaf = '0' and exists (select 1 from t_gl_voucher v inner join t_gl_voucherentry e"
                        + " on e.fid = v.fid where e.faccountid = a.fid)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("非明细科目存在凭证。", "AccountCheckRules_6", "fi-bd-common");
                break;
            case VERSION_DATE:
                // Two versions of one account in one org whose date ranges overlap.
                sql.append(select() + where() + " and exists (select 1 from t_bd_account b where b.fid <> a.fid and b.fmasterid = a.fmasterid"
                        + " and b.fcreateorgid = a.fcreateorgid and b.faccounttableid = a.faccounttableid"
                        + " and b.fstartdate < a.fenddate and a.fstartdate < b.fenddate)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("科目版本的起止日期重叠。", "AccountCheckRules_7", "fi-bd-common");
                break;
            case CHECK_FIRST_LEVEL_ACC:
                // A level-1 account with a parent, or an account without a parent below level 1.
                sql.append(select() + where() + " and ((a.flevel = 1 and a.fparentid <> 0) or (a.fparentid = 0 and a.flevel <> 1))",
                        accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("一级科目的级次与上级科目不符。", "AccountCheckRules_8", "fi-bd-common");
                break;
            case CHECK_JOURNAL:
                // A cash or bank account that keeps no journal.
                sql.append(select() + where() + " and (a.fiscash = '1' or a.fisbank = '1') and a.fisjournal = '0'",
                        accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("现金或银行科目未登日记账。", "AccountCheckRules_9", "fi-bd-common");
                break;
            case ASST_REPEAT:
                // An account that holds one assist item twice.
                sql.append(select() + where() + " and exists (select 1 from t_bd_accountasstactitem x where x.fid = a.fid"
                        + " group by x.fasstactitemid having count(*) > 1)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("核算维度重复。", "AccountCheckRules_10", "fi-bd-common");
                break;
            case CHECK_USERANGE_EXC:
                // An org that uses an account it neither created nor was assigned.
                orgColumn = "u.fuseorgid";
                sql.append("select u.fuseorgid forgid, a.fid faccountid, a.fnumber fnumber from t_bd_account_u u inner join t_bd_account a on a.fid = u.fdataid");
                sql.append(where() + " and u.fuseorgid <> a.fcreateorgid and not exists (select 1 from t_bd_accountusereg r"
                        + " where r.fdataid = u.fdataid and r.fuseorgid = u.fuseorgid)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("使用范围中的科目未分配给该组织。", "AccountCheckRules_11", "fi-bd-common");
                break;
            case CHECK_ASSIGN:
                // An assignment whose org does not use the account.
                orgColumn = "r.fuseorgid";
                sql.append("select r.fuseorgid forgid, a.fid faccountid, a.fnumber fnumber from t_bd_accountusereg r inner join t_bd_account a on a.fid = r.fdataid");
                sql.append(where() + " and r.fisassign = '1' and not exists (select 1 from t_bd_account_u u"
                        + " where u.fdataid = r.fdataid and u.fuseorgid = r.fuseorgid)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("已分配的科目不在组织的使用范围中。", "AccountCheckRules_12", "fi-bd-common");
                break;
            case CHECK_USE_EXC:
                // An org that uses two current accounts of the table with one number.
                orgColumn = "u.fuseorgid";
                sql.append("select u.fuseorgid forgid, a.fid faccountid, a.fnumber fnumber from t_bd_account_u u inner join t_bd_account a on a.fid = u.fdataid");
                sql.append(where() + " and exists (select 1 from t_bd_account_u u2 inner join t_bd_account b on b.fid = u2.fdataid"
                        + " where u2.fuseorgid = u.fuseorgid and b.fid <> a.fid and b.fnumber = a.fnumber"
                        + " and b.faccounttableid = a.faccounttableid and b.fenddate = a.fenddate)", accountTableId, AccountVersionUtil.getEndDate());
                desc = ResManager.loadKDString("组织使用了多个同编码科目。", "AccountCheckRules_13", "fi-bd-common");
                break;
            default:
                return findings;
        }
        if (orgIds != null) {
            sql.appendIn(" and " + orgColumn, new ArrayList<>(orgIds));
        }
        sql.append(" order by forgid, fnumber");
        boolean withCtrl = type == AccountCheckType.ASST || type == AccountCheckType.CHECK_PROP;
        try (DataSet rows = DB.queryDataSet(AccountCheckRules.class.getName(), ROUTE, sql)) {
            for (Row row : rows) {
                findings.add(new Finding(row.getLong("forgid"), row.getLong("faccountid"), row.getString("fnumber"),
                        withCtrl ? row.getLong("fctrlid") : null, desc));
            }
        }
        return findings;
    }

    /**
     * The assist items of the account, in entry order.
     */
    public static List<Long> getAssistItems(long accountId) {
        List<Long> items = new ArrayList<>();
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fasstactitemid from t_bd_accountasstactitem where fid = ? order by fseq", accountId);
        try (DataSet rows = DB.queryDataSet(AccountCheckRules.class.getName(), ROUTE, sql)) {
            for (Row row : rows) {
                items.add(row.getLong("fasstactitemid"));
            }
        }
        return items;
    }

    /**
     * Gives the account the assist items of the source account, in the source's order.
     */
    public static void copyAssistItems(long sourceAccountId, long accountId) {
        DB.execute(ROUTE, "delete from t_bd_accountasstactitem where fid = ?", accountId);
        List<Object[]> entries = new ArrayList<>();
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fentryid from t_bd_accountasstactitem where fid = ? order by fseq", sourceAccountId);
        try (DataSet rows = DB.queryDataSet(AccountCheckRules.class.getName(), ROUTE, sql)) {
            for (Row row : rows) {
                entries.add(new Object[]{row.getLong("fentryid")});
            }
        }
        if (entries.isEmpty()) {
            return;
        }
        long[] ids = DB.genLongIds("t_bd_accountasstactitem", entries.size());
        List<Object[]> params = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            params.add(new Object[]{ids[i], accountId, entries.get(i)[0]});
        }
        DB.executeBatch(ROUTE, "insert into t_bd_accountasstactitem (fentryid, fid, fasstactitemid, fseq, fisrequire, fisdetail, fenaccheck)"
                + " select ?, ?, fasstactitemid, fseq, fisrequire, fisdetail, fenaccheck from t_bd_accountasstactitem where fentryid = ?", params);
    }

    private static String select() {
        return "select a.fcreateorgid forgid, a.fid faccountid, a.fnumber fnumber from t_bd_account a";
    }

    private static String where() {
        return " where a.faccounttableid = ? and a.fenddate = ?";
    }

    private static String hasChild() {
        return "exists (select 1 from t_bd_account c where c.fparentid = a.fid and c.fenddate = a.fenddate)";
    }

    /** Some assist item of account x that account y lacks. */
    private static String itemsMissing(String x, String y) {
        return "exists (select 1 from t_bd_accountasstactitem x where x.fid = " + x + ".fid and not exists"
                + " (select 1 from t_bd_accountasstactitem y where y.fid = " + y + ".fid and y.fasstactitemid = x.fasstactitemid))";
    }
}
