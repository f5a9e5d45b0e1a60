/*
 * Serves as a value key made of a data id, a create org id and a use org id, for use in hash sets
 * or maps. The hash is computed once in the constructor, which is valid because no setter can
 * change the fields afterwards.
 */
package kd.fi.bd.formplugin.bdctrl.handle;

/**
 * 参数对象：数据id、创建组织、使用组织
 *
 */
public class ExcParamObj {


    private Long     dataId;
    private Long     createOrgId;
    private Long     useOrgId;
    private int hashCode;

    /**
     * All three ids must be non-null, otherwise `calcHashCode` throws a `NullPointerException` at
     * construction.
     */
    public ExcParamObj(Long dataId, Long createOrgId, Long useOrgId) {
        this.dataId = dataId;
        this.createOrgId = createOrgId;
        this.useOrgId = useOrgId;
        hashCode = calcHashCode();
    }

    /**
     * Folds the ids in a fixed order with multiplier 31. For ids 1, 2 and 3 (a small `Long` hashes
     * to its value) the result is 31*1+1=32, then 31*32+2=994, then 31*994+3=30817.
     */
    private int calcHashCode() {
        int result = 1;
        result = 31 * result + dataId.hashCode();
        result = 31 * result + createOrgId.hashCode();
        result = 31 * result + useOrgId.hashCode();
        return result;
    }

    public int hashCode() {
        return hashCode;
    }

    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (!(obj instanceof ExcParamObj)) {
            return false;
        }
        ExcParamObj e = (ExcParamObj) obj;
        // Compares the `Long` values numerically, so distinct boxed instances with equal values
        // match. This is consistent with the cached hash.
        return (e.dataId.compareTo(dataId) == 0 && e.createOrgId.compareTo(createOrgId) == 0 && e.useOrgId.compareTo(useOrgId) ==0);
    }

    public Long getDataId() {
        return dataId;
    }

    public Long getCreateOrgId() {

        return createOrgId;
    }

    public Long getUseOrgId() {
        return useOrgId;
    }
}
