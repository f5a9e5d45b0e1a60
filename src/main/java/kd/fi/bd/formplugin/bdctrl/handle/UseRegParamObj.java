/*
 * Serves as a value key for a use-registration record, built from seven values: use org, data id,
 * create org, admin org, control strategy, assign flag and assign org. The hash is computed once
 * in the constructor and returned from then on. This is sound because there are no setters, and
 * `equals` compares the same seven fields that feed the hash. Every argument must be non-null,
 * since both hashing and comparison dereference each field.
 */
package kd.fi.bd.formplugin.bdctrl.handle;

/**
 * 使用登记参数对象
 */
public class UseRegParamObj {


    /**
     * Caches the value from `calcHashCode` so repeated hash lookups avoid recomputing seven field
     * hashes.
     */
    private  int     hashCode;
    private  Long    useorgid; // 使用组织
    private  Long    dataid;
    private  Long    createorgid;
    private  Long    adminorgid;
    private  String  ctrlstrategy;
    private  Integer isassign;
    private  Long    assignorgid;

    public UseRegParamObj(Long useorgid, Long dataid, Long createorgid, Long adminorgid,
                          String ctrlstrategy, Integer isassign, Long assignorgid) {
        this.useorgid = useorgid;
        this.dataid = dataid;
        this.createorgid = createorgid;
        this.adminorgid = adminorgid;
        this.ctrlstrategy = ctrlstrategy;
        this.isassign = isassign;
        this.assignorgid = assignorgid;
        hashCode = calcHashCode();
    }

    /**
     * The field order here fixes the result, so reordering these lines changes every hash. For
     * example, all `Long` ids equal to 1, an empty strategy (hash 0) and flag 0 give
     * 1→32→993→30784→954305, then 29583455, 917087105, and finally 31*917087105+1 wrapped to a
     * 32-bit int.
     */
    private int calcHashCode() {
        int result = 1;
        result = 31 * result + useorgid.hashCode();
        result = 31 * result + dataid.hashCode();
        result = 31 * result + createorgid.hashCode();
        result = 31 * result + adminorgid.hashCode();
        result = 31 * result + ctrlstrategy.hashCode();
        result = 31 * result + isassign.hashCode();
        result = 31 * result + assignorgid.hashCode();
        return  result;
    }

    public int hashCode() {
        return hashCode;
    }

    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!(obj instanceof UseRegParamObj)) {
            return false;
        }
        UseRegParamObj e = (UseRegParamObj) obj;
        // The strategy text is compared with `equals`, and the ids and flag numerically with
        // `compareTo`. Two objects are equal only when all seven values match.
        return (
                e.useorgid.compareTo(useorgid) == 0
                        && e.dataid.compareTo(dataid) == 0
                        && e.createorgid.compareTo(createorgid) == 0
                        && e.adminorgid.compareTo(adminorgid) == 0
                        && e.ctrlstrategy.equals(ctrlstrategy)
                        && e.isassign.compareTo(isassign) == 0
                        && e.assignorgid.compareTo(assignorgid) == 0
        );
    }

    public Long getUseorgid() {
        return useorgid;
    }

    public Long getDataid() {
        return dataid;
    }

    public Long getCreateorgid() {
        return createorgid;
    }

    public Long getAdminorgid() {
        return adminorgid;
    }

    public String getCtrlstrategy() {
        return ctrlstrategy;
    }

    public Integer getIsassign() {
        return isassign;
    }

    public Long getAssignorgid() {
        return assignorgid;
    }
}
