package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import kd.fi.bd.consts.AccountOperationType;
import kd.fi.bd.consts.OperationLogEntry;

/**
 * The account operation log of the current request: started, changed, given rows, then persisted.
 */
public class AccountOperationLogUtil {

    public static void initRawOperationLog(long orgId, AccountOperationType type, long accountTableId, Set<Long> accountIds) {
        throw new UnsupportedOperationException("request-held operation log needs the host");
    }

    public static void setOperationLog(Consumer<OperationLog> mutator) {
        throw new UnsupportedOperationException("request-held operation log needs the host");
    }

    public static void addLogEntryRow(OperationLogEntry entry) {
        throw new UnsupportedOperationException("request-held operation log needs the host");
    }

    public static void persistLog() {
        throw new UnsupportedOperationException("operation log store needs the database");
    }

    public static void persistLog(String message) {
        throw new UnsupportedOperationException("operation log store needs the database");
    }

    /**
     * One account operation log: the operation, its org, table and accounts, and its entry rows.
     */
    public static class OperationLog {
        private long orgId;
        private AccountOperationType type;
        private long accountTableId;
        private Set<Long> orgIds = new HashSet<>();
        private Set<Long> accountIds = new HashSet<>();
        private final List<OperationLogEntry> entries = new ArrayList<>();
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
