/*
 * Holds one account and org outcome of an operation. Org, account and type are fixed at creation,
 * while success and the log text may be set afterwards.
 */
package kd.fi.bd.consts;

/**
 * One row of the account operation log.
 */
public class OperationLogEntry {
    private final long orgId;
    private final long accountId;
    private final AccountOperationType type;
    /**
     * Boxed so it can stay null; AccountOperationLogUtil.persistLog treats only Boolean.FALSE as a
     * failure, so a null entry does not fail the log.
     */
    private Boolean success;
    private String log;

    public OperationLogEntry(long orgId, long accountId, AccountOperationType type, Boolean success) {
        this.orgId = orgId;
        this.accountId = accountId;
        this.type = type;
        this.success = success;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getAccountId() {
        return accountId;
    }

    public AccountOperationType getType() {
        return type;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
