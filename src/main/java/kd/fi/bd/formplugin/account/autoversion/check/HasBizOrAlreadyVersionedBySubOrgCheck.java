/*
 * Decides whether an account may be added under its parent for the creating organization and its
 * subordinate organizations, and returns a VersionBizCheckRst that check and isVersioned fill in.
 * check collects the subordinate organizations and uses SQL to find accounts with the parent's
 * number that are used by or assigned to them. It then tests, in order: a later version already
 * made in a subordinate organization, business on later periods, a versioned leaf parent or any
 * business, and the number being used in more than one subtree organization. The first two tests
 * end the check with a failure message. The others set needAssign and versionAddLeaf.
 */
package kd.fi.bd.formplugin.account.autoversion.check;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.bd.formplugin.account.autoversion.check.vo.QueryParam;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.BizHappenUtils;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.PerformanceMonitor;

/**
 * 版本化新增科目时，判断当前科目是否已在下级组织版本化，以及当前组织或下级组织是否有业务发生。
 */
public class HasBizOrAlreadyVersionedBySubOrgCheck
{
    private Log logger = LogFactory.getLog(HasBizOrAlreadyVersionedBySubOrgCheck.class);

    /**
     * One result object per instance; check and isVersioned write into it, so running check twice
     * on the same instance keeps the flags set earlier.
     */
    private VersionBizCheckRst versionBizCheckRst;

    /**
     * Account being added; check needs its parent, createorg_id, accounttable_id and startdate.
     */
    private DynamicObject account;

    /**
     * Assigned only at the start of check; isVersioned reads its number for the message, so check
     * must run before isVersioned is used alone.
     */
    private DynamicObject pAccount;

    /**
     * Subordinate organizations of the creating organization as returned by the org service, used
     * as the in-list of every SQL query in check.
     */
    private List allChildrenOrgIds;


    public HasBizOrAlreadyVersionedBySubOrgCheck(DynamicObject account) {
        this.account = account;
        this.versionBizCheckRst = new VersionBizCheckRst();
    }

    /**
     * 是否版本化校验，以及业务发生判断
     */
    public VersionBizCheckRst check() {
        this.pAccount = account.getDynamicObject("parent");
        List<Long> currCreateOrgIds = new ArrayList<>(8);
        currCreateOrgIds.add(account.getLong("createorg_id"));
        allChildrenOrgIds =
            OrgUnitServiceHelper.getAllSubordinateOrgs("10",
                currCreateOrgIds, true);
        if (DebugTrace.enable()) {
            String callSource = PerformanceMonitor.parseFullCallSource(new Throwable());
            // 打印下级组织列表、请求来源
            this.logger.info("HasBizOrAlreadyVersionedBySubOrgCheck_allChildrenOrgIds: {},callSource: {}",
                JSONObject.toJSONString(allChildrenOrgIds), callSource);
        }
        
        // Ids of accounts with the parent's number in this table that are used or assigned in the
        // subtree; one number can map to several ids.
        final Set<Long> parentAccountIds = new HashSet<>(10);
        
        SqlBuilder sqlBuilder = new SqlBuilder();
        // 查询已用的记账组织，u.fuseorgid
        sqlBuilder.append("select u.fuseorgid,u.fdataid from t_bd_account_u as u", new Object[0]);
        sqlBuilder.append("inner join t_bd_account as a on a.fid=u.fdataid", new Object[0]);
        // 用上级科目编码筛选
        sqlBuilder.append("where a.fnumber = ?", pAccount.getString("number"));
        sqlBuilder.append("and a.faccounttableid = ?", account.getLong("accounttable_id"));
        sqlBuilder.appendIn("and u.fuseorgid ", allChildrenOrgIds);

        // 设置已有的子账簿组织，便于计算后续业务发生
        Set<Object> useOrgIds = new HashSet<>(10);
        
        // 执行sql，查询已用组织
        try (DataSet dataSet = DB.queryDataSet(HasBizOrAlreadyVersionedBySubOrgCheck.class.getName(),
            DBRoute.of("fi"), sqlBuilder)) {
            for (Row row : dataSet) {
                // Organization values are kept as raw column objects here and converted to Long
                // below.
                useOrgIds.add(row.get("fuseorgid"));
                parentAccountIds.add(row.getLong("fdataid"));
            }
        }

        // 查询已分配的记账组织
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select u.fuseorgid,u.fdataid from t_bd_accountusereg as u", new Object[0]);
        sqlBuilder.append("inner join t_bd_account as a on a.fid=u.fdataid", new Object[0]);
        sqlBuilder.append("where a.fnumber = ?", pAccount.getString("number"));
        sqlBuilder.append("and a.faccounttableid = ?", account.getLong("accounttable_id"));
        sqlBuilder.appendIn("and u.fuseorgid ", allChildrenOrgIds);
        
        try (DataSet assignDataSet = DB.queryDataSet(HasBizOrAlreadyVersionedBySubOrgCheck.class.getName(),
            DBRoute.of("fi"), sqlBuilder)) {
            for (Row row : assignDataSet) {
                // Assigned organizations only add account ids; they do not join useOrgIds.
                parentAccountIds.add(row.getLong("fdataid"));
            }
        }

        // Parsing through toString turns whatever numeric type the column returns into Long, so
        // set operations with Long ids match.
        Set<Long> orgIds = useOrgIds.stream().map(x -> Long.parseLong(x.toString()))
            .collect(Collectors.toSet());
        // 只需要考虑子树下级组织，交集操作
        orgIds.retainAll(allChildrenOrgIds);
        if (orgIds.size() > 0 && DebugTrace.enable()) {
            String callSource = PerformanceMonitor.parseFullCallSource(new Throwable());
            // 打印科目已分配以及下级组织列表、请求来源
            this.logger.info(
                "HasBizOrAlreadyVersionedBySubOrgCheck_assignToOrgids: {},callSource: {}",
                JSONObject.toJSONString(orgIds), callSource);
        }
        // 当前组织+已分配 合集->已用
        orgIds.addAll(allChildrenOrgIds);
        
        // 排除创建组织
        Set<Long> createOrgIds = new HashSet<>(orgIds);
        // Removing the creating organization leaves only subordinates; when none remain, the
        // versioned test is skipped.
        createOrgIds.remove(account.getLong("createorg_id"));
        // 排除后仍有下级组织时，查询是否已在下级组织版本化
        if (createOrgIds.size() > 0 && isVersioned(createOrgIds)) {
            // 校验科目是否已经在下级组织提前生效版本化
            return this.versionBizCheckRst;
        }

        // 当前组织或下级组织有业务发生时，不允许直接新增下级
        if (orgIds.size() > 0) {
            for (Long parentAccountId : parentAccountIds) {
                // Tested per parent account; the first one with business after the new account's
                // start date fails the check with a message naming the parent number.
                if (BizHappenUtils.existOnLaterPeriods(parentAccountId, orgIds, account.getDate("startdate"))) {
                    final String resultTip =
                        String.format(ResManager.loadKDString(
                            "%s科目在当前组织或下级组织有凭证或初始化余额数据，不允许直接新增下级，请先删除凭证或初始化余额数据后再新增，或通过版本化新增下级科目。",
                            
                            "BizCheckS_1", "fi-bd-formplugin"),
                            pAccount.getString("number"));
                    this.versionBizCheckRst.setSuccess(false);
                    this.versionBizCheckRst.setMsg(resultTip);
                    return this.versionBizCheckRst;
                }
            }
        }
        
        
        if (parentAccountIds.size() > 0) {
            // 是否已分配到下级，是否有业务发生
            DynamicObject[] parentAccounts = BusinessDataServiceHelper.load(
                parentAccountIds.toArray(),
                MetadataServiceHelper.getDataEntityType("bd_accountview"));
            // The first parent that is both versioned and a leaf sets the flags and returns before
            // the business check.
            for (DynamicObject parentAccount : parentAccounts) {
                // 上级科目已版本化且为明细科目
                boolean isVersionedLeaf = AccountVersionUtil.isAccountVersionalized(parentAccount)
                    && parentAccount.getBoolean("isleaf");
                if (isVersionedLeaf) {
                    this.versionBizCheckRst.setNeedAssign(true);
                    this.versionBizCheckRst.setVersionAddLeaf(true);
                    return this.versionBizCheckRst;
                }
            }

            // One batch test over all parent ids and organizations; any business sets the same
            // flags.
            if (BizHappenUtils.batchExist(parentAccountIds, orgIds)) {
                this.versionBizCheckRst.setNeedAssign(true);
                this.versionBizCheckRst.setVersionAddLeaf(true);
                return this.versionBizCheckRst;
            }
        }
        
        // 查询下级组织已用的同编码科目
        List<String> acctNums = new ArrayList<>(10);
        // A fresh builder, since appended fragments would otherwise carry over from the earlier
        // query.
        sqlBuilder = new SqlBuilder();
        
        sqlBuilder.append("select a.fnumber from t_bd_account_u as u", new Object[0]);
        sqlBuilder.append("inner join t_bd_account as a on a.fid=u.fdataid", new Object[0]);
        sqlBuilder.append("where a.fnumber = ?", pAccount.getString("number"));
        sqlBuilder.append("and a.faccounttableid = ?", account.getLong("accounttable_id"));
        sqlBuilder.appendIn("and u.fuseorgid ", allChildrenOrgIds);

        try (DataSet numberDataSet = DB.queryDataSet(HasBizOrAlreadyVersionedBySubOrgCheck.class.getName(),
            DBRoute.of("fi"), sqlBuilder)) {
            for (Row row : numberDataSet) {
                acctNums.add(row.getString("fnumber"));
            }
        }
        // One row per org of the subtree that uses the number, so more than one means that an org
        // besides the creating one uses it.
        if (acctNums.size() > 1) {
            // 需要分配
            this.versionBizCheckRst.setNeedAssign(true);
            this.versionBizCheckRst.setVersionAddLeaf(true);
        }
        return this.versionBizCheckRst;
    }

    /**
     * 按科目主版id查询已分配的下级组织
     *
     * @param select 查询sql的select部分
     * @param field  查询sql中的字段名称
     * @param param  查询参数，主版id，科目表id，下级组织id
     * @return 返回已分配的组织集合
     */
    public static Set<Object> queryAssignOrgIdByMasterId(String select, String field,
        QueryParam param) {
        List<Long> useOrgIdList = param.getAllChildrenOrgIds();
        // List.toString gives text like [1, 2, 3]; stripping the brackets below leaves 1, 2, 3 for
        // the in-list.
        String useOrgIds = useOrgIdList.toString();
        // 查询已分配的下级记账组织，与当前账簿
        String sql = String.format(select + "where a.fmasterid = %1s and "
            + "a.faccounttableid = %2s and "
            + "reg.fuseorgid in (%3s)", param.getMasterId(),
            param.getAccountTableId(), useOrgIds.substring(1, useOrgIds.length() - 1));
        
        // Values of the column named by field are added as returned, without conversion, so
        // duplicates across rows collapse.
        Set<Object> orgIds = new HashSet<>(10);
        // 执行sql
        try (DataSet dataSet = DB.queryDataSet(HasBizOrAlreadyVersionedBySubOrgCheck.class.getName(),
            DBRoute.of("fi"), sql)) {
            for (Row row : dataSet) {
                orgIds.add(row.get(field));
            }
        }
        return orgIds;
    }

    /**
     * 上级科目是否已在给定组织版本化
     */
    public boolean isVersioned(Set<Long> createOrgIds) {
        // Looks in this table for an account with the parent's number and master id, created in
        // one of the given organizations, whose start date is strictly after the new account's.
        Date startDate = account.getDate("startdate");
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("createorg_id", "in", createOrgIds));
        qFilters.add(new QFilter("accounttable_id", "=", account.getLong("accounttable_id")));
        qFilters.add(new QFilter("number", "=", account.getDynamicObject("parent").getString("number")));
        qFilters.add(new QFilter("masterid", "=",
            account.getDynamicObject("parent").getLong("masterid")));
        qFilters.add(new QFilter("startdate", ">", startDate));
        boolean isVersioned =
            QueryServiceHelper.exists("bd_accountview",
                qFilters.toArray(new QFilter[qFilters.size()]));
        if (isVersioned) {
            final String resultTip =
                String.format(ResManager.loadKDString(
                    "%s下级组织已对该科目进行版本化，当前期间无法再次版本化。",
                    
                    "BizCheckS_2", "fi-bd-formplugin"),
                    pAccount.getString("number"));
            // Failure and message go into the shared result before returning true, so check can
            // return that result unchanged.
            this.versionBizCheckRst.setSuccess(false);
            this.versionBizCheckRst.setMsg(resultTip);
            return true;
        }
        return false;
    }

}
