/*
 * doRepair reads the selected check-result rows, reruns the ASST rule for their orgs and keeps
 * only the accounts the rule still reports. For each of these it gathers the account plus the
 * current same-number accounts of its subordinate orgs, and repair compares each one's assist
 * items with the controlling account's, writing them only when the context asks for a real repair.
 * The context is shared state: doRepair sets its account table id and org tree, and repair adds
 * each org that needs a change. Result org names come from the tree built by buildOrgTree.
 */
package kd.fi.bd.business.service.accountrepair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.bd.accounthealth.accountrepair.repair.AccountRepairContext;
import kd.fi.bd.accounthealth.vo.AccountRepairResVO;
import kd.fi.bd.checktools.account.check.AccountCheckRules;
import kd.fi.bd.checktools.account.check.AccountCheckType;
import kd.fi.bd.consts.BDCommonResource;
import kd.fi.bd.enums.AccountPropCategory;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.vo.OrgVO;

/**
 * Repairs the accounts of the selected check results, for real or as a preview: each account
 * that still breaks the control of its category takes that category from its controlling account,
 * and so do the same-number accounts of its subordinate orgs. One result per account and org.
 */
public class AccountRepairCommonService {
    private static final Log logger = LogFactory.getLog(AccountRepairCommonService.class);
    private static final DBRoute ROUTE = DBRoute.of("fi");

    public static List<AccountRepairResVO> doRepair(AccountRepairContext ctx) {
        List<AccountRepairResVO> results = new ArrayList<>();
        // Only the ASST category is repaired; any other type yields an empty list without a query.
        if (!AccountPropCategory.ASST.getType().equals(ctx.getRepairType())) {
            return results;
        }
        // Ids go through String, so both numbers and numeric strings are accepted; a non-numeric
        // id throws NumberFormatException.
        List<Object> rowIds = ctx.getSelectRowIds().stream().map(x -> Long.valueOf(String.valueOf(x))).collect(Collectors.toList());
        SqlBuilder sql = new SqlBuilder();
        sql.append("select forgid, faccountid, faccounttableid from t_bd_accountcheckresult where fcategory = ?", ctx.getRepairType());
        sql.appendIn(" and fid", rowIds);
        Map<Long, Long> accountOrgs = new LinkedHashMap<>();
        try (DataSet rows = DB.queryDataSet(AccountRepairCommonService.class.getName(), ROUTE, sql)) {
            for (Row row : rows) {
                accountOrgs.put(row.getLong("faccountid"), row.getLong("forgid"));
                // Overwritten per row, so when the selected rows name several tables the last
                // row's table is used.
                ctx.setAccountTableId(row.getLong("faccounttableid"));
            }
        }
        if (accountOrgs.isEmpty()) {
            return results;
        }
        Map<Long, AccountCheckRules.Finding> breaking = new HashMap<>();
        // The check runs again, limited to the selected rows' orgs, so an account fixed since the
        // check ran has no finding and is skipped.
        for (AccountCheckRules.Finding finding : AccountCheckRules.find(AccountCheckType.ASST, ctx.getAccountTableId(),
                new HashSet<>(accountOrgs.values()))) {
            breaking.put(finding.getAccountId(), finding);
        }
        Set<Long> treeOrgIds = new LinkedHashSet<>();
        // An account can come up twice, e.g. as a subordinate-org account of finding A and again
        // as finding B; only its first visit produces a result.
        Set<Long> done = new HashSet<>();
        for (Long accountId : accountOrgs.keySet()) {
            AccountCheckRules.Finding finding = breaking.get(accountId);
            if (finding == null) {
                continue;
            }
            // Subordinate-org accounts also take this target, the items of the finding's
            // controlling account, not those of their own parent org's account.
            List<Long> target = AccountCheckRules.getAssistItems(finding.getCtrlAccountId());
            for (Map.Entry<Long, Long> account : getAccountAndSubOrgAccounts(ctx, finding).entrySet()) {
                if (!done.add(account.getKey())) {
                    continue;
                }
                treeOrgIds.add(account.getValue());
                results.add(repair(ctx, finding, account.getKey(), account.getValue(), target));
            }
        }
        BiTreeNode<Long, OrgVO> root = buildOrgTree(treeOrgIds);
        ctx.setTreeNode(root);
        Map<Long, BiTreeNode<Long, OrgVO>> nodes = BiTreeNode.toMap(root);
        // Every result's org is in treeOrgIds, so its node exists; an org missing from the
        // structure query has a node with an empty OrgVO.
        results.forEach(x -> x.setUseOrgName(nodes.get(Long.valueOf(x.getUseOrgInfo())).getData().getName()));
        return results;
    }

    private static AccountRepairResVO repair(AccountRepairContext ctx, AccountCheckRules.Finding finding, long accountId, long orgId,
                                             List<Long> target) {
        List<Long> current = AccountCheckRules.getAssistItems(accountId);
        String targetNames = getItemNames(target);
        AccountRepairResVO vo = new AccountRepairResVO();
        vo.setUseOrgInfo(String.valueOf(orgId));
        vo.setAccNumber(finding.getNumber());
        vo.setRepairAccId(accountId);
        vo.setVersionDate(ctx.getVersionDate());
        vo.setRepairAccInfo(ResManager.loadKDString("核算维度：%s", "AccountRepairCommonService_0", "fi-bd-business", targetNames));
        // Compared as sets, so order and repeats don't count: items [3, 5] against target [5, 3]
        // is a skip.
        if (new HashSet<>(current).equals(new HashSet<>(target))) {
            vo.setResultStatus(BDCommonResource.getSkipText());
            vo.setDesc(ResManager.loadKDString("核算维度已与上级组织的同编码科目一致。", "AccountRepairCommonService_1", "fi-bd-business"));
            return vo;
        }
        vo.setResultStatus(BDCommonResource.getSuccessText());
        vo.setDesc(ResManager.loadKDString("核算维度由“%1$s”修改为“%2$s”。", "AccountRepairCommonService_2", "fi-bd-business",
                getItemNames(current), targetNames));
        // Added in preview too, so the context lists the orgs that would change.
        ctx.getNeedRepairOrgIds().add(orgId);
        if (ctx.getRealRepair()) {
            try {
                // A failure is logged and marks only this result failed with the exception
                // message; the loop in doRepair goes on with the next account.
                AccountCheckRules.copyAssistItems(finding.getCtrlAccountId(), accountId);
            } catch (RuntimeException e) {
                logger.error("account repair failed", e);
                vo.setResultStatus(BDCommonResource.getFailedText());
                vo.setDesc(e.getMessage());
            }
        }
        return vo;
    }

    /**
     * Account id to org id: the found account, then the current same-number accounts of the
     * org's subordinate orgs.
     */
    private static Map<Long, Long> getAccountAndSubOrgAccounts(AccountRepairContext ctx, AccountCheckRules.Finding finding) {
        Map<Long, Long> accounts = new LinkedHashMap<>();
        accounts.put(finding.getAccountId(), finding.getOrgId());
        // Subordinates are taken in org view "10", the same view buildOrgTree uses for parents.
        List<Long> subOrgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("10", Collections.singletonList(finding.getOrgId()), false);
        if (subOrgIds.isEmpty()) {
            return accounts;
        }
        SqlBuilder sql = new SqlBuilder();
        // Only the current version of the same number in the same table qualifies.
        sql.append("select fid, fcreateorgid from t_bd_account where faccounttableid = ? and fenddate = ? and fnumber = ?",
                ctx.getAccountTableId(), AccountVersionUtil.getEndDate(), finding.getNumber());
        sql.appendIn(" and fcreateorgid", subOrgIds);
        // Ordered by org, so subordinate accounts follow the found account in org id order.
        sql.append(" order by fcreateorgid");
        try (DataSet rows = DB.queryDataSet(AccountRepairCommonService.class.getName(), ROUTE, sql)) {
            for (Row row : rows) {
                accounts.put(row.getLong("fid"), row.getLong("fcreateorgid"));
            }
        }
        return accounts;
    }

    private static String getItemNames(List<Long> itemIds) {
        // An empty list skips the name query.
        if (itemIds.isEmpty()) {
            return "";
        }
        Map<Long, String> names = new HashMap<>();
        for (DynamicObject item : QueryServiceHelper.query("bd_asstacttype", "id,name", new QFilter("id", "in", itemIds).toArray())) {
            names.put(item.getLong("id"), item.getString("name"));
        }
        // Names follow the ids' order and are joined by a single backslash.
        return itemIds.stream().map(names::get).collect(Collectors.joining("\\"));
    }

    /**
     * The orgs under a root without data, each below its parent in the accounting view when that
     * parent is among them.
     */
    private static BiTreeNode<Long, OrgVO> buildOrgTree(Set<Long> orgIds) {
        BiTreeNode<Long, OrgVO> root = new BiTreeNode<>(0L, new OrgVO());
        Map<Long, BiTreeNode<Long, OrgVO>> nodes = new LinkedHashMap<>();
        Map<Long, Long> parents = new HashMap<>();
        if (!orgIds.isEmpty()) {
            // View 10 matches the subordinate lookup, so parents come from the same hierarchy.
            QFilter filter = new QFilter("view", "=", 10L).and(new QFilter("org", "in", orgIds));
            for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org.id orgid,org.name orgname,parent.id parentid",
                    filter.toArray())) {
                nodes.put(row.getLong("orgid"), new BiTreeNode<>(row.getLong("orgid"), new OrgVO(row.getString("orgname"))));
                parents.put(row.getLong("orgid"), row.getLong("parentid"));
            }
        }
        for (Long orgId : orgIds) {
            // Orgs without a structure row still get a node. Each node hangs under its parent's
            // node when that parent is in the set, else under the root; e.g. {1, 2} with 2's
            // parent 1 gives root, then 1, then 2. All nodes exist before linking, so set order
            // doesn't matter.
            BiTreeNode<Long, OrgVO> node = nodes.computeIfAbsent(orgId, k -> new BiTreeNode<>(k, new OrgVO()));
            nodes.getOrDefault(parents.get(orgId), root).addChild(node);
        }
        return root;
    }
}
