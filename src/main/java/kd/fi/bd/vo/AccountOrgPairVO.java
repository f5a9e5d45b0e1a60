/*
 * Pairs an account number with the org it is used in. The account id is filled in later through
 * setAccountId and reads 0 until then.
 */
package kd.fi.bd.vo;

/**
 * An account (by number and id) in a use org.
 */
public class AccountOrgPairVO {
    private final String accountNumber;
    private final long orgId;
    private long accountId;

    public AccountOrgPairVO(String accountNumber, long orgId) {
        this.accountNumber = accountNumber;
        this.orgId = orgId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getAccountId() {
        return accountId;
    }

    /**
     * Returns this so a pair can be built and given its id in one expression.
     */
    public AccountOrgPairVO setAccountId(long accountId) {
        this.accountId = accountId;
        return this;
    }

    @Override
    public String toString() {
        return "AccountOrgPairVO{accountNumber=" + accountNumber + ", orgId=" + orgId + ", accountId=" + accountId + "}";
    }
}
