/*
 * Checks assignment and unassignment of accounts for the base-data control framework.
 * chectDuplicate compares the numbers of the chosen accounts with the accounts an org already sees
 * in the same account table. assignCheck first collects each table's selected long numbers,
 * ordered by level, and records every prefix of each leaf whose whole ancestor chain was selected.
 * A second pass then reports every selected account outside those prefixes. unAssignCheck groups
 * (account, org) pairs by org, keeps only orgs that own a business-unit account book, and reports
 * accounts still referenced by initial balances, vouchers or reconciliation-init state in the gl
 * database.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.AbstractBaseDataCtrlPlugin;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class AccountCtrlPlugin extends AbstractBaseDataCtrlPlugin {

    /**
     * Separator between the segments of a long number, used both to split it and to rebuild its
     * prefixes.
     */
    private static final String SPLIT = "_";

    /**
     * 检查编码重复
     * 当前组织内新分配科目的编码在已分配科目中重复，禁止分配。
     */
    public Boolean chectDuplicate(String entityType, Long orgID, List<Long> idList) {
        // 默认不包含重复数据，true:包含重复数据
        boolean isHas = false;

        // 已分配会计科目beid
        QFilter ids = BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgID);
        // 当前分配账表的会计科目已存在
        if ((ids != null) && QueryServiceHelper.exists("bd_accountview", new QFilter[]{ids})) {
            // 需要分配的账表的会计科目
            DynamicObjectCollection chooseaccts = QueryServiceHelper
                    .query("bd_accountview", "id,number,accounttable", new QFilter("id", "in", idList.toArray()).toArray());
            // 只取第一个科目所属账表作为分配账表，因为只能选择一个账表分配
            if (chooseaccts.size() > 0) {
                QFilter qaccttable = new QFilter("accounttable", "=", chooseaccts.get(0).get("accounttable"));
                // 已分配的账表的会计科目
                DynamicObjectCollection targetaccts = QueryServiceHelper.query("bd_accountview", "id,number",
                        new QFilter[]{ids, qaccttable});
                // Numbers and ids of the accounts already visible to the org in the chosen table;
                // the two lists are filled in step.
                List<Long> targetIds = new ArrayList<>(targetaccts.size());
                List<String> targetNumbers = new ArrayList<>(targetaccts.size());
                for (int i = 0; i < targetaccts.size(); i++) {
                    targetNumbers.add(targetaccts.get(i).getString("number"));
                    targetIds.add(targetaccts.get(i).getLong("id"));
                }
                for (int i = 0; i < chooseaccts.size(); i++) {
                    String chooseNum = chooseaccts.get(i).getString("number");
                    long chooseId = chooseaccts.get(i).getLong("id");
                    // A clash counts only when the number belongs to a different id, so
                    // re-assigning an account the org already has is not a duplicate; chosen id 9
                    // with number 1001 fails only if 1001 exists under an id other than 9.
                    if (targetNumbers.contains(chooseNum) && !targetIds.contains(chooseId)) {
                        isHas = true;
                        break;
                    }
                }

            }
        }
        // Stays false when the org filter is null, nothing is assigned yet, or idList matched no
        // account.
        return isHas;
    }


    /**
     * Returns the cumulative prefixes of a long number, ending with the number itself:
     * "1001_01_02" gives ["1001", "1001_01", "1001_01_02"].
     */
    private String[] getAllParentLnums(String longnumber, String split) {
        String[] splitStrs = longnumber.split(split);
        String[] result = new String[splitStrs.length];
        StringBuilder curLnumsb = new StringBuilder();
        for (int i = 0; i < splitStrs.length; i++) {
            if (curLnumsb.length() == 0) {
                curLnumsb.append(splitStrs[i]);
            } else {
                curLnumsb.append(SPLIT).append(splitStrs[i]);
            }
            result[i] = curLnumsb.toString();
        }
        return result;
    }

    /**
     * True only when every prefix, the account's own long number included, is in the set collected
     * so far.
     */
    private boolean isCompleteTree(String longnumber, Set<String> acctlNumSet) {
        boolean isComplete = true;
        String[] plnums = this.getAllParentLnums(longnumber, SPLIT);
        for (String plnum : plnums) {
            if (!acctlNumSet.contains(plnum)) {
                isComplete = false;
            }
        }
        return isComplete;
    }

    /**
     * 科目树结构校验
     *
     * @return key为科目，value：组织id
     */
    public Map<Long, List<Long>> assignCheck(List<Long> dataIDs, List<Long> orgIDs) {
        Map<Long, Set<String>> tableAcctlNumsMap = new HashMap<>();
        // 校验成功的会计科目编码
        Map<Long, Set<String>> tableSuccessAcctlnumsMap = new HashMap<>();
        // Rows come ordered by level, so every parent selected in the same call is already in its
        // table's set when a child is checked.
        DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountview",
                "longnumber,accounttable,isleaf", new QFilter("id", "in", dataIDs).toArray(), "level");
        try {
            Row row = null;
            while (dt.hasNext()) {
                row = dt.next();
                long accounttableId = row.getLong("accounttable");
                // Long numbers are kept per account table, so a parent in another table never
                // completes a chain.
                Set<String> acctlNumSet = tableAcctlNumsMap.computeIfAbsent(accounttableId, key -> new HashSet<>());
                String longnumber = row.getString("longnumber");
                acctlNumSet.add(longnumber);
                // 校验当前科目的树结构是否完整，完整的话记录编码
                boolean isCompleteLeaf = row.getBoolean("isleaf") && isCompleteTree(longnumber, acctlNumSet);
                if (isCompleteLeaf) {
                    Set<String> successAcctLnums = tableSuccessAcctlnumsMap.computeIfAbsent(accounttableId, key -> new HashSet<>());
                    // Every level of a complete leaf's chain is recorded as passed, so selected
                    // parents are passed through their leaves.
                    String[] plnums = this.getAllParentLnums(longnumber, SPLIT);
                    for (String plnum : plnums) {
                        successAcctLnums.add(plnum);
                    }
                }
            }
        } finally {
            if (dt != null) {
                dt.close();
            }
        }
        // Second pass over the same ids: each account whose long number was not recorded maps to
        // the whole orgIDs list, e.g. a selected parent 1001 with no complete leaf below it fails
        // for all target orgs.
        Map<Long, List<Long>> failResult = new HashMap<>(dataIDs.size());
        DataSet dt1 = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountview",
                "id,longnumber,accounttable", new QFilter("id", "in", dataIDs).toArray(), "accounttable");
        try {
            Row row = null;
            while (dt1.hasNext()) {
                row = dt1.next();
                long accounttableId = row.getLong("accounttable");
                Set<String> successAcctLnums = tableSuccessAcctlnumsMap.get(accounttableId);
                String longnumber = row.getString("longnumber");
                // The set is null when no leaf in that table had a complete chain, and then every
                // account of the table fails.
                boolean isSuc = successAcctLnums != null && successAcctLnums.contains(longnumber);
                if (!isSuc) {
                    failResult.put(row.getLong("id"), orgIDs);
                }
            }

        } finally {
            if (dt1 != null) {
                dt1.close();
            }
        }
        return failResult;
    }


    /**
     * 支持批量取消分配科目
     */
    public List<Long[]> unAssignCheck(List<Long[]> unAssignDatas) {
        // Each entry is {accountId, useOrgId}; accounts are grouped per org so each org runs one
        // set of queries.
        Map<Long, Set<Long>> orgAcctIdsMap = new HashMap<>(10);
        for (Long[] data : unAssignDatas) {
            long acctId = data[0];
            long useOrgId = data[1];
            Set<Long> acctIds = orgAcctIdsMap.computeIfAbsent(useOrgId, key -> new HashSet<>());
            acctIds.add(acctId);
        }
        // Orgs with no business-unit account book are skipped, and none of their accounts are
        // reported.
        Set<Long> entityOrgs = getEntityOrg(orgAcctIdsMap.keySet());
        List<Long[]> result = new ArrayList<>(unAssignDatas.size());
        for (Map.Entry<Long, Set<Long>> entry : orgAcctIdsMap.entrySet()) {
            long useOrgId = entry.getKey();
            if (!entityOrgs.contains(useOrgId)) {
                continue;
            }
            Set<Long> failAccts = getFailAccts(useOrgId, entry.getValue());
            for (Long failAcct : failAccts) {
                result.add(new Long[]{failAcct, useOrgId});
            }
        }
        return result;
    }

    /**
     * Unions the account ids found by the three gl queries; an account used in several places is
     * listed once.
     */
    private Set<Long> getFailAccts(long useOrgId, Set<Long> ids) {
        Set<Long> failAccts = new HashSet<>();
        DataSet initBalDt = DB.queryDataSet(this.getClass().getName(), DBRoute.of("gl"), getSql("initbal", useOrgId,
                getIdsStr(ids)));
        try {
            while (initBalDt.hasNext()) {
                Row row = initBalDt.next();
                failAccts.add(row.getLong("fid"));
            }
        } finally {
            if (initBalDt != null) {
                initBalDt.close();
            }
        }
        DataSet voucherDt = DB.queryDataSet(this.getClass().getName(), DBRoute.of("gl"), getSql("voucher", useOrgId,
                getIdsStr(ids)));
        try {
            while (voucherDt.hasNext()) {
                Row row = voucherDt.next();
                failAccts.add(row.getLong("fid"));
            }
        } finally {
            if (voucherDt != null) {
                voucherDt.close();
            }
        }
        DataSet inireciDt = DB.queryDataSet(this.getClass().getName(), DBRoute.of("gl"), getSql("inireci", useOrgId,
                getIdsStr(ids)));
        try {
            while (inireciDt.hasNext()) {
                Row row = inireciDt.next();
                failAccts.add(row.getLong("fid"));
            }
        } finally {
            if (inireciDt != null) {
                inireciDt.close();
            }
        }
        return failAccts;
    }

    /**
     * Joins ids as quoted, comma-separated literals, e.g. [5, 7] gives "'5','7'"; an empty
     * collection gives an empty string.
     */
    private String getIdsStr(Collection<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Object id : ids) {
            if (sb.length() != 0) {
                sb.append(',');
            }
            sb.append("'").append(id).append("'");
        }
        return sb.toString();
    }

    /**
     * Each template has three placeholders: the org id, the id list for the inner table, and the
     * same list again for the outer filter on t_bd_account.
     */
    private String getSql(String key, long orgId, String idsStr) {
        String sql = "";
        switch (key) {
            case "initbal":
                sql = "select fid from t_bd_account av where exists (select 1 from t_gl_initbalance where forgid = %s and " +
                        "faccountid in (%s) and faccountid=av.fid) AND av.fid IN (%s)";
                break;
            case "voucher":
                sql = "select fid from t_bd_account av where exists (SELECT 1 from t_gl_voucher A left join  " +
                        "t_gl_voucherentry B on A.fid=B.fid where" +
                        " A.forgid = %s and B.faccountid in (" +
                        "%s) and B.faccountid=av.fid) and av.fid in (%s)";
                break;
            case "inireci":
                sql = "select fid from t_bd_account av where exists (select 1 from t_gl_reci_init_state where forgid = %s and " +
                        "faccountid in (%s) and faccountid=av.fid) AND av.fid IN (%s)";
                break;
            // An unknown key leaves the SQL empty, and formatting an empty string returns it
            // unchanged.
            default:
                break;
        }
        return String.format(sql, orgId, idsStr, idsStr);
    }

    /**
     * Returns the subset of the given orgs that appear as org on a gl_accountbook row flagged as a
     * business unit.
     */
    private Set<Long> getEntityOrg(Set<Long> filterOrg) {
        Set<Long> result = new HashSet<>();
        QFilter orgFiler = new QFilter("org", "in", filterOrg);
        QFilter entityFilter = new QFilter("isbizunit", "=", true);
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_accountbook", "org", new QFilter[]{orgFiler, entityFilter}, null);
        try {
            for (Row row : dataSet) {
                result.add(row.getLong("org"));
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return result;
    }
}
