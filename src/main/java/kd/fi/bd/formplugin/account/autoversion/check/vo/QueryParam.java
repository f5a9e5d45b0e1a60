/*
 * Mutable holder for a master id, an account table id and a list of organization ids. The
 * constructor sets all three, and each setter replaces one value. The list reference is stored and
 * returned exactly as it was passed in.
 */
package kd.fi.bd.formplugin.account.autoversion.check.vo;

import java.util.List;

public class QueryParam {

    private Long masterId;

    private Long accountTableId;

    /**
     * Holds whatever list the caller supplied, so changes the caller later makes to that list show
     * through the getter.
     */
    private List<Long> allChildrenOrgIds;

    public QueryParam(Long masterId, Long accountTableId, List<Long> allChildrenOrgIds) {
        this.masterId = masterId;
        this.accountTableId = accountTableId;
        this.allChildrenOrgIds = allChildrenOrgIds;
    }

    public Long getMasterId() {
        return masterId;
    }

    public void setMasterId(Long masterId) {
        this.masterId = masterId;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(Long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public List<Long> getAllChildrenOrgIds() {
        return allChildrenOrgIds;
    }

    public void setAllChildrenOrgIds(List<Long> allChildrenOrgIds) {
        this.allChildrenOrgIds = allChildrenOrgIds;
    }
}
