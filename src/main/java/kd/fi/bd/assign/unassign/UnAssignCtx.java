/*
 * Carries one unassign run between steps. Two setters fix the admin org and the table, and both
 * read 0 until set. Every collection is created empty once and returned live by its getter, so
 * steps fill them in place and never replace them.
 */
package kd.fi.bd.assign.unassign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One unassign run: the admin org, the table, the selected accounts per use org, and the results.
 */
public class UnAssignCtx {
    private long useOrgid;
    private long accountTableId;
    /**
     * Nested by org id, then account number, to the OrgAccountInfo of that pair.
     */
    private final Map<Long, Map<String, OrgAccountInfo>> orgAndDatas = new HashMap<>();
    private final Map<Long, String> accountNumberIds = new HashMap<>();
    private final Map<Long, String> useOrgs = new HashMap<>();
    private final Set<Long> orgIds = new HashSet<>();
    private final Set<Long> dataIDs = new HashSet<>();
    /**
     * A set, so the same error message added twice is kept once.
     */
    private final Set<String> acctCheckErrMsg = new HashSet<>();
    /**
     * A list, so it keeps insertion order and any duplicates.
     */
    private final List<Object> successPkIds = new ArrayList<>();
    private final Map<Object, String> successInfoMap = new HashMap<>();

    public long getUseOrgid() {
        return useOrgid;
    }

    public void setUseOrgid(long useOrgid) {
        this.useOrgid = useOrgid;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public Map<Long, Map<String, OrgAccountInfo>> getOrgAndDatas() {
        return orgAndDatas;
    }

    public Map<Long, String> getAccountNumberIds() {
        return accountNumberIds;
    }

    public Map<Long, String> getUseOrgs() {
        return useOrgs;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }

    public Set<Long> getDataIDs() {
        return dataIDs;
    }

    public Set<String> getAcctCheckErrMsg() {
        return acctCheckErrMsg;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public Map<Object, String> getSuccessInfoMap() {
        return successInfoMap;
    }
}
