package kd.fi.bd.accounthealth;

import java.util.Set;

/**
 * The scope of a full check: one account table and the selected orgs.
 */
public class CheckContext {
    private final long accountTableId;
    private final Set<Long> orgIds;

    public CheckContext(long accountTableId, Set<Long> orgIds) {
        this.accountTableId = accountTableId;
        this.orgIds = orgIds;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }
}
