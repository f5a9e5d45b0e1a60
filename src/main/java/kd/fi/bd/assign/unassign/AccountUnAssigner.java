/*
 * unAssign gathers every requested number and queries all accounts with those numbers in the table
 * once. For each org and number it keeps the ids the org did not create and that the org holds
 * through a registration or use range. These (id, org) pairs go to the control plug-in, which
 * returns the refused ones. A number is refused whole if any of its ids is refused; otherwise all
 * its ids are deleted from both tables. Every held id also gets an operation log row. removed and
 * refusals keep growing across calls on the same instance.
 */
package kd.fi.bd.assign.unassign;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.consts.AccountOperationType;
import kd.fi.bd.consts.OperationLogEntry;
import kd.fi.bd.formplugin.AccountCtrlPlugin;
import kd.fi.bd.util.AccountOperationLogUtil;
import kd.fi.bd.util.BDUtil;

/**
 * Removes the use registrations and use ranges of account numbers in one account table from use orgs,
 * for UnAssignHandle and the assign service alike. Every version of a number goes; the org's own
 * accounts stay. An (org, number) pair is refused when the org holds no such assignment, or when the
 * account's control plug-in refuses it (balances, vouchers or reconciliation init of the org).
 */
public class AccountUnAssigner {
    private static final DBRoute ROUTE = DBRoute.of("fi");

    /**
     * Numbers are stored per org in sorted sets and persist across calls.
     */
    private final Map<Long, Set<String>> removed = new LinkedHashMap<>();
    /**
     * Filled in two passes: first numbers the org does not hold, during the scan, then numbers the
     * plug-in refuses.
     */
    private final List<String> refusals = new ArrayList<>();

    public AccountUnAssigner unAssign(long accountTableId, Map<Long, Set<String>> orgNumbers) {
        Set<String> numbers = new HashSet<>();
        orgNumbers.values().forEach(numbers::addAll);
        // With no numbers at all, the method returns before logging, querying or deleting
        // anything.
        if (numbers.isEmpty()) {
            return this;
        }
        // Records every requested org in the operation log, including orgs whose numbers all end
        // up refused.
        AccountOperationLogUtil.setOperationLog(log -> log.getOrgIds().addAll(orgNumbers.keySet()));
        // One query covers all orgs; rows are matched per org in memory below.
        List<DynamicObject> accounts = QueryServiceHelper.query("bd_accountview", "id,number,createorg",
                new QFilter[]{new QFilter("accounttable", "=", accountTableId), new QFilter("number", "in", numbers)});
        Map<Long, String> orgNames = BDUtil.getOrgNames(orgNumbers.keySet());
        // org -> number -> assigned account ids
        Map<Long, Map<String, Set<Long>>> assigned = new LinkedHashMap<>();
        List<Long[]> pairs = new ArrayList<>();
        for (Map.Entry<Long, Set<String>> orgEntry : orgNumbers.entrySet()) {
            long orgId = orgEntry.getKey();
            // Iterated in sorted order, so messages and the order of removed numbers do not depend
            // on set ordering.
            for (String number : new TreeSet<>(orgEntry.getValue())) {
                List<Long> ids = new ArrayList<>();
                for (DynamicObject account : accounts) {
                    // Keeps every version of the number except those created by this org. For
                    // example, if ids 11 (created by org 1) and 12 (created by org 2) share number
                    // 1001, org 2 considers only 11.
                    if (number.equals(account.getString("number")) && account.getLong("createorg") != orgId) {
                        ids.add(account.getLong("id"));
                    }
                }
                // An empty result, including when no id matched above, refuses the number as not
                // assigned.
                Set<Long> held = assignedIds(orgId, ids);
                if (held.isEmpty()) {
                    refusals.add(String.format(ResManager.loadKDString("科目%1$s未分配给组织%2$s。",
                            "AccountUnAssigner_0", "fi-bd-business"), number, orgNames.get(orgId)));
                    continue;
                }
                assigned.computeIfAbsent(orgId, k -> new LinkedHashMap<>()).put(number, held);
                // Pairs are (accountId, orgId), the same shape the plug-in returns for refused
                // pairs.
                held.forEach(id -> pairs.add(new Long[]{id, orgId}));
            }
        }
        Set<String> refusedPairs = new HashSet<>();
        for (Long[] pair : new AccountCtrlPlugin().unAssignCheck(pairs)) {
            // The key joins id and org, for example "11:2", so the lookup below does not depend on
            // array identity.
            refusedPairs.add(pair[0] + ":" + pair[1]);
        }
        List<Object[]> deletes = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Set<Long>>> orgEntry : assigned.entrySet()) {
            long orgId = orgEntry.getKey();
            for (Map.Entry<String, Set<Long>> numberEntry : orgEntry.getValue().entrySet()) {
                Set<Long> ids = numberEntry.getValue();
                // One refused id refuses the number for this org; with ids {11, 13} and only 13
                // refused, neither is deleted.
                boolean refused = ids.stream().anyMatch(id -> refusedPairs.contains(id + ":" + orgId));
                String message = null;
                if (refused) {
                    message = String.format(ResManager.loadKDString(
                            "科目%1$s在组织%2$s已有期初余额、凭证或对账初始化数据，不能取消分配。",
                            "AccountUnAssigner_1", "fi-bd-business"), numberEntry.getKey(), orgNames.get(orgId));
                    refusals.add(message);
                } else {
                    // Each row is (orgId, id), matching the order of the fuseorgid and fdataid
                    // parameters in the deletes below.
                    ids.forEach(id -> deletes.add(new Object[]{orgId, id}));
                    removed.computeIfAbsent(orgId, k -> new TreeSet<>()).add(numberEntry.getKey());
                }
                // Every held id is logged, marked successful only when the number was not refused,
                // with a null message on success.
                for (Long id : ids) {
                    OperationLogEntry entry = new OperationLogEntry(orgId, id, AccountOperationType.UNASSIGN, !refused);
                    entry.setLog(message);
                    AccountOperationLogUtil.addLogEntryRow(entry);
                }
            }
        }
        // Both tables get the same rows, because assignedIds accepts a hold through either table.
        DB.executeBatch(ROUTE, "delete from t_bd_accountusereg where fuseorgid = ? and fdataid = ?", deletes);
        DB.executeBatch(ROUTE, "delete from t_bd_account_u where fuseorgid = ? and fdataid = ?", deletes);
        return this;
    }

    /**
     * The unassigned numbers by use org.
     */
    public Map<Long, Set<String>> getRemoved() {
        return removed;
    }

    public List<String> getRefusals() {
        return refusals;
    }

    /**
     * Those of the ids that the org holds through a use registration or a use range row.
     */
    private Set<Long> assignedIds(long orgId, List<Long> ids) {
        // No ids means no query and an empty set, which the caller reports as not assigned.
        if (ids.isEmpty()) {
            return new HashSet<>();
        }
        SqlBuilder sql = new SqlBuilder();
        sql.append("select fdataid from t_bd_accountusereg where fuseorgid = ?", orgId);
        sql.appendIn(" and fdataid", ids);
        // The union covers ids held through either table, and an id in both comes back once.
        sql.append(" union select fdataid from t_bd_account_u where fuseorgid = ?", orgId);
        sql.appendIn(" and fdataid", ids);
        return DB.query(ROUTE, sql, rs -> {
            Set<Long> held = new HashSet<>();
            while (rs.next()) {
                held.add(rs.getLong("fdataid"));
            }
            return held;
        });
    }
}
