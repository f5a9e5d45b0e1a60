package kd.fi.bd.util;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * Org, permission and operation-result helpers.
 */
public class BDUtil {
    public static List<Long> getAcctOrgPkList(String entityNumber, PermissonType permType) {
        throw new UnsupportedOperationException("permission lookup needs the database");
    }

    public static DynamicObjectCollection getBizOrgFromAccSys(long acctOrgId) {
        throw new UnsupportedOperationException("accounting system lookup needs the database");
    }

    /**
     * Orgs of bos_org that hold the given function, e.g. "fisaccounting".
     */
    public static QFilter getAcctOrgFilter(String orgFunc) {
        return new QFilter(orgFunc, "=", Boolean.TRUE);
    }

    public static List<Long> getAllSuperiorOrgIds(long orgId, boolean includeSelf) {
        throw new UnsupportedOperationException("org structure lookup needs the database");
    }

    public static Set<Long> getAllChildrenOrgIds(Long orgId, boolean includeSelf) {
        throw new UnsupportedOperationException("org structure lookup needs the database");
    }

    /**
     * Adds each non-blank id string of src to target as a Long and returns target.
     */
    public static List<Long> groupTransferStr2Long(Collection<String> src, List<Long> target) {
        for (String id : src) {
            if (id != null && !id.trim().isEmpty()) {
                target.add(Long.valueOf(id.trim()));
            }
        }
        return target;
    }

    public static String buildOperationResultFailedMsg(OperationResult result, boolean flag) {
        throw new UnsupportedOperationException("operation result text not written yet");
    }
}
