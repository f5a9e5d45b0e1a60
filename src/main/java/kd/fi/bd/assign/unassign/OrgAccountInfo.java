/*
 * Pairs one use org and one account number with the account ids they cover. The org and number are
 * fixed at construction, and the id set is filled by callers through its getter.
 */
package kd.fi.bd.assign.unassign;

import java.util.HashSet;
import java.util.Set;

/**
 * One account number in one use org, with the account ids it covers.
 */
public class OrgAccountInfo {
    private final Long orgId;
    private final String orgName;
    private final String number;
    /**
     * Starts empty and is handed out live by the getter; a repeated id is kept once.
     */
    private final Set<Long> accountIds = new HashSet<>();

    public OrgAccountInfo(Long orgId, String orgName, String number) {
        this.orgId = orgId;
        this.orgName = orgName;
        this.number = number;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getNumber() {
        return number;
    }

    public Set<Long> getAccountIds() {
        return accountIds;
    }
}
