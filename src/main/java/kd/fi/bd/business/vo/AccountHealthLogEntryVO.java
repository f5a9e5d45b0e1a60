/*
 * Holds one entry row of a health log; saveLog writes each field, in declared order, to
 * t_bd_accounthealthlogentry, adding a generated entry id and the id of its log.
 */
package kd.fi.bd.business.vo;

import java.util.Date;

/**
 * One entry of an account health log: the result for one account.
 */
public class AccountHealthLogEntryVO {
    /**
     * Written to fseq; nothing here numbers entries, so the caller sets it.
     */
    private int seq;
    private String acctNumber;
    private String categories;
    private String description;
    private String exeState;
    /**
     * A boxed Long, so an entry may carry no repaired account and bind null to frepairaccid.
     */
    private Long repairAccId;
    private Date versionDate;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getAcctNumber() {
        return acctNumber;
    }

    public void setAcctNumber(String acctNumber) {
        this.acctNumber = acctNumber;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExeState() {
        return exeState;
    }

    public void setExeState(String exeState) {
        this.exeState = exeState;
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
