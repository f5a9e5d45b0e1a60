/*
 * Holds one repair result for the detail workbook, which reads its org name, account number,
 * change, description, status and version date. Every field starts null until its setter runs.
 * getQty has no backing field.
 */
package kd.fi.bd.accounthealth.vo;

import java.util.Date;

/**
 * The repair result of one account in one use org.
 */
public class AccountRepairResVO {
    private String useOrgInfo;
    private String useOrgName;
    /**
     * Written as it stands into the result column, whose title switches between actual and
     * expected.
     */
    private String resultStatus;
    private String accNumber;
    private String repairAccInfo;
    private String desc;
    /**
     * Boxed, so it stays null when never set.
     */
    private Long repairAccId;
    /**
     * When null, the workbook shows an empty version-date cell.
     */
    private Date versionDate;

    public String getUseOrgInfo() {
        return useOrgInfo;
    }

    public void setUseOrgInfo(String useOrgInfo) {
        this.useOrgInfo = useOrgInfo;
    }

    public String getUseOrgName() {
        return useOrgName;
    }

    public void setUseOrgName(String useOrgName) {
        this.useOrgName = useOrgName;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getAccNumber() {
        return accNumber;
    }

    public void setAccNumber(String accNumber) {
        this.accNumber = accNumber;
    }

    public String getRepairAccInfo() {
        return repairAccInfo;
    }

    public void setRepairAccInfo(String repairAccInfo) {
        this.repairAccInfo = repairAccInfo;
    }

    /**
     * The quantity-accounting change; the assist-dimension repair changes none.
     */
    public String getQty() {
        // Always null, so callers must treat the quantity change as absent.
        return null;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getRepairAccId() {
        return repairAccId;
    }

    public void setRepairAccId(Long repairAccId) {
        this.repairAccId = repairAccId;
    }

    public Date getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(Date versionDate) {
        this.versionDate = versionDate;
    }
}
