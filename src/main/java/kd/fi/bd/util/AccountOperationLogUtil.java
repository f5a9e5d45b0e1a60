/*
 * Keeps one open operation log per request id in a static concurrent map. initRawOperationLog
 * opens it, setOperationLog and addLogEntryRow change it, and persistLog removes it and saves it
 * as one bd_account_oplog record with one entry row per OperationLogEntry. Calls made while no log
 * is open for the request do nothing. Since persisting removes the log before saving, a second
 * persist in the same request saves nothing. The saved result counts as success only when no
 * message is given and no entry has success false.
 */
package kd.fi.bd.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.consts.AccountOperationType;
import kd.fi.bd.consts.OperationLogEntry;

/**
 * The account operation log of the current request: started, changed, given rows, then persisted.
 */
public class AccountOperationLogUtil {
    /**
     * The open log of each request, by request id, so a background task that sets the request id
     * again finds it.
     */
    private static final Map<String, OperationLog> LOGS = new ConcurrentHashMap<>();

    public static void initRawOperationLog(long orgId, AccountOperationType type, long accountTableId, Set<Long> accountIds) {
        // Replaces any log already open for this request, dropping its entries unsaved.
        LOGS.put(requestKey(), new OperationLog(orgId, type, accountTableId, accountIds));
    }

    /**
     * Applies the mutator to the request's log; without an open log nothing happens.
     */
    public static void setOperationLog(Consumer<OperationLog> mutator) {
        OperationLog log = LOGS.get(requestKey());
        if (log != null) {
            mutator.accept(log);
        }
    }

    public static void addLogEntryRow(OperationLogEntry entry) {
        // Appends to the log's live entry list; entries added after persistLog has removed the log
        // are dropped.
        setOperationLog(log -> log.getEntries().add(entry));
    }

    public static void persistLog() {
        // A null message leaves the result to the entries alone.
        persistLog(null);
    }

    /**
     * Writes the request's log to bd_account_oplog, with the message as its result text, and closes it.
     */
    public static void persistLog(String message) {
        // Removing before building the record closes the log even if the save below throws.
        OperationLog log = LOGS.remove(requestKey());
        if (log == null) {
            return;
        }
        log.setMessage(message);
        // Example: entries with success true, null and true and no message give "1"; one entry
        // with false, or any non-null message, gives "0".
        boolean success = message == null
                && log.getEntries().stream().noneMatch(e -> Boolean.FALSE.equals(e.getSuccess()));
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bd_account_oplog");
        // Same key the log was stored under, since this runs within the same request.
        record.set("requestid", requestKey());
        record.set("oporg_id", log.getOrgId());
        record.set("accounttable_id", log.getAccountTableId());
        record.set("optype", log.getType().name());
        record.set("opuser_id", RequestContext.getOrCreate().getCurrUserId());
        record.set("optime", TimeServiceHelper.now());
        record.set("opresult", success ? "1" : "0");
        record.set("message", message);
        // Org ids joined with commas in the set's iteration order, e.g. 101 and 102 give
        // "101,102"; an empty set gives an empty string.
        record.set("oporgs", log.getOrgIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
        DynamicObjectCollection accounts = record.getDynamicObjectCollection("opaccountids");
        for (Long accountId : log.getAccountIds()) {
            accounts.addNew().set("fbasedataid_id", accountId);
        }
        // Full names and numbers are read at save time, not when the log was opened.
        record.set("newaccount", accountSnapshots(log.getAccountIds()));
        DynamicObjectCollection rows = record.getDynamicObjectCollection("entryentity");
        for (OperationLogEntry entry : log.getEntries()) {
            DynamicObject row = rows.addNew();
            // This column takes the id as text, while org_id takes the long.
            row.set("accountid", String.valueOf(entry.getAccountId()));
            row.set("org_id", entry.getOrgId());
            row.set("optype", entry.getType().name());
            row.set("success", entry.getSuccess());
            row.set("log", entry.getLog());
        }
        // The header and all its entry rows are saved together as one record.
        SaveServiceHelper.save(new DynamicObject[]{record});
    }

    /**
     * The accounts as a JSON array of {id, fullname, number}.
     */
    private static String accountSnapshots(Set<Long> accountIds) {
        JSONArray snapshots = new JSONArray();
        // A null or empty set skips the query and stores "[]".
        if (accountIds == null || accountIds.isEmpty()) {
            return snapshots.toJSONString();
        }
        // Rows come back ordered by number, so the array follows account number; ids not found in
        // bd_accountview are left out.
        for (DynamicObject account : QueryServiceHelper.query("bd_accountview", "id,fullname,number",
                new QFilter[]{new QFilter("id", "in", accountIds)}, "number")) {
            // true keeps insertion order, so each object lists id, fullname, number in that order.
            JSONObject snapshot = new JSONObject(true);
            snapshot.put("id", account.getLong("id"));
            snapshot.put("fullname", account.getString("fullname"));
            snapshot.put("number", account.getString("number"));
            snapshots.add(snapshot);
        }
        return snapshots.toJSONString();
    }

    private static String requestKey() {
        // A null request id maps to the empty string, so all requests without one share a single
        // slot.
        return Objects.toString(RequestContext.getOrCreate().getRequestId(), "");
    }

    /**
     * One account operation log: the operation, its org, table and accounts, and its entry rows.
     */
    public static class OperationLog {
        private long orgId;
        private AccountOperationType type;
        private long accountTableId;
        /**
         * Starts empty; only setOrgIds fills it, and persistLog writes it as the comma list.
         */
        private Set<Long> orgIds = new HashSet<>();
        /**
         * The constructor replaces this default with the caller's set, held by reference.
         */
        private Set<Long> accountIds = new HashSet<>();
        private final List<OperationLogEntry> entries = new ArrayList<>();
        /**
         * Set by persistLog just before saving.
         */
        private String message;

        public OperationLog(long orgId, AccountOperationType type, long accountTableId, Set<Long> accountIds) {
            this.orgId = orgId;
            this.type = type;
            this.accountTableId = accountTableId;
            this.accountIds = accountIds;
        }

        public long getOrgId() {
            return orgId;
        }

        public AccountOperationType getType() {
            return type;
        }

        public long getAccountTableId() {
            return accountTableId;
        }

        public void setAccountTableId(long accountTableId) {
            this.accountTableId = accountTableId;
        }

        public Set<Long> getOrgIds() {
            return orgIds;
        }

        public void setOrgIds(Set<Long> orgIds) {
            this.orgIds = orgIds;
        }

        public Set<Long> getAccountIds() {
            return accountIds;
        }

        public void setAccountIds(Set<Long> accountIds) {
            this.accountIds = accountIds;
        }

        public List<OperationLogEntry> getEntries() {
            return entries;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
