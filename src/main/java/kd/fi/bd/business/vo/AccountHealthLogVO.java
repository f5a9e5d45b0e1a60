/*
 * Holds one log header and its entries; saveLog writes the header fields to t_bd_accounthealthlog
 * under a generated id and each listed entry to the entry table linked to that id.
 */
package kd.fi.bd.business.vo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One account health log (bd_accounthealth_log) with its entries.
 */
public class AccountHealthLogVO {
    /**
     * Boxed, unlike the table and creator ids, so a log may carry no org and bind null to forgid.
     */
    private Long orgId;
    private long accountTableId;
    private Date createTime;
    /**
     * Written to fcreatorid.
     */
    private long creater;
    private String requestId;
    private String opType;
    private String exeResult;
    /**
     * Starts empty, so a log saved without entries adds no entry rows.
     */
    private List<AccountHealthLogEntryVO> healthLogEntryVOList = new ArrayList<>();

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public void setAccountTableId(long accountTableId) {
        this.accountTableId = accountTableId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public long getCreater() {
        return creater;
    }

    public void setCreater(long creater) {
        this.creater = creater;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getExeResult() {
        return exeResult;
    }

    public void setExeResult(String exeResult) {
        this.exeResult = exeResult;
    }

    /**
     * Returns the live list, so callers can add entries through it; the setter likewise stores the
     * given list, not a copy.
     */
    public List<AccountHealthLogEntryVO> getHealthLogEntryVOList() {
        return healthLogEntryVOList;
    }

    public void setHealthLogEntryVOList(List<AccountHealthLogEntryVO> healthLogEntryVOList) {
        this.healthLogEntryVOList = healthLogEntryVOList;
    }
}
