/*
 * Carries one repair run from step to step. The constructor fixes the inputs: the selected rows,
 * the repair type, real or trial mode, and the user. The setters store what later steps work out.
 * versionDate and treeNode read null, and accountTableId reads 0, until their setters run, so any
 * step that reads them must come after the step that fills them. needRepairOrgIds is handed out
 * live and is never replaced, so steps add to it in place.
 */
package kd.fi.bd.accounthealth.accountrepair.repair;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.fi.bd.util.BiTreeNode;
import kd.fi.bd.vo.OrgVO;

/**
 * One repair run: the selected check-result rows, the repair type and mode, and what the repair
 * fills in (account table, orgs needing repair, org tree).
 */
public class AccountRepairContext {
    private final List<Object> selectRowIds;
    private final String repairType;
    /**
     * The detail workbook titles its result column as actual or expected results depending on this
     * flag.
     */
    private final boolean realRepair;
    private final long userId;
    private Date versionDate;
    /**
     * A primitive long, so it reads 0, not null, until setAccountTableId is called.
     */
    private long accountTableId;
    /**
     * Created once and returned as this same set by its getter, so callers add orgs directly and a
     * duplicate org id is kept only once.
     */
    private final Set<Long> needRepairOrgIds = new HashSet<>();
    private BiTreeNode<Long, OrgVO> treeNode;

    public AccountRepairContext(List<Object> selectRowIds, String repairType, boolean realRepair, long userId) {
        this.selectRowIds = selectRowIds;
        this.repairType = repairType;
        this.realRepair = realRepair;
        this.userId = userId;
    }

    public List<Object> getSelectRowIds() {
        return selectRowIds;
    }

    public String getRepairType() {
        return repairType;
    }

    public boolean getRealRepair() {
        return realRepair;
    }

    public long getUserId() {
        return userId;
    }

    public Date getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(Date versionDate) {
        this.versionDate = versionDate;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public Set<Long> getNeedRepairOrgIds() {
        return needRepairOrgIds;
    }

    public BiTreeNode<Long, OrgVO> getTreeNode() {
        return treeNode;
    }

    public void setTreeNode(BiTreeNode<Long, OrgVO> treeNode) {
        this.treeNode = treeNode;
    }
}
