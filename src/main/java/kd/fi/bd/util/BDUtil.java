package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Org, permission and operation-result helpers.
 */
public class BDUtil {
    /**
     * The accounting orgs on which the current user holds the permission on the entity (of the
     * entity's app), by id.
     */
    public static List<Long> getAcctOrgPkList(String entityNumber, PermissonType permType) {
        String appId = EntityMetadataCache.getDataEntityType(entityNumber).getAppId();
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(ContextUtil.getUserId(), appId, entityNumber,
            permType.getPermItemId());
        QFilter filter = getAcctOrgFilter("fisaccounting");
        if (!permOrgs.hasAllOrgPerm()) {
            filter = filter.and(new QFilter("id", "in", permOrgs.getHasPermOrgs()));
        }
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", filter.toArray(), "id")) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }

    /**
     * The business orgs that the accounting systems link to the accounting org: rows of fromorg
     * (org id) and orgtype (the business type code, "01".."16").
     */
    public static DynamicObjectCollection getBizOrgFromAccSys(long acctOrgId) {
        return QueryServiceHelper.query("bd_accountingsys", "entryentity.fromorg fromorg, entryentity.orgtype orgtype",
            new QFilter[] {new QFilter("entryentity.toorg", "=", acctOrgId)}, "entryentity.seq");
    }

    /**
     * Orgs of bos_org that hold the given function, e.g. "fisaccounting".
     */
    public static QFilter getAcctOrgFilter(String orgFunc) {
        return new QFilter(orgFunc, "=", Boolean.TRUE);
    }

    /**
     * The org's parents up to the root in the accounting view (10) of bos_org_structure, nearest
     * first; the org itself leads when includeSelf. A parent of 0 marks the root.
     */
    public static List<Long> getAllSuperiorOrgIds(long orgId, boolean includeSelf) {
        List<Long> orgIds = new ArrayList<>();
        if (includeSelf) {
            orgIds.add(orgId);
        }
        long current = orgId;
        while (true) {
            DynamicObject row = QueryServiceHelper.queryOne("bos_org_structure", "parent",
                new QFilter[] {new QFilter("view", "=", 10L), new QFilter("org", "=", current)});
            long parent = row == null ? 0L : row.getLong("parent");
            if (parent == 0L || parent == orgId || orgIds.contains(parent)) {
                return orgIds;
            }
            orgIds.add(parent);
            current = parent;
        }
    }

    /**
     * Org id to name of the given orgs.
     */
    public static Map<Long, String> getOrgNames(Collection<Long> orgIds) {
        Map<Long, String> names = new HashMap<>();
        if (!orgIds.isEmpty()) {
            for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,name", new QFilter("id", "in", orgIds).toArray())) {
                names.put(org.getLong("id"), org.getString("name"));
            }
        }
        return names;
    }

    /**
     * All subordinate orgs of the org in org view 10, with the org itself when includeSelf.
     */
    public static Set<Long> getAllChildrenOrgIds(Long orgId, boolean includeSelf) {
        return new HashSet<>(OrgUnitServiceHelper.getAllSubordinateOrgs("10", Collections.singletonList(orgId), includeSelf));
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

    /**
     * The messages of the result's errors, one a line (only the first when firstOnly); the result's
     * own message when it lists no error.
     */
    public static String buildOperationResultFailedMsg(OperationResult result, boolean firstOnly) {
        List<String> messages = new ArrayList<>();
        for (OperateErrorInfo errorInfo : result.getAllErrorInfo()) {
            if (errorInfo.getMessage() != null && !errorInfo.getMessage().isEmpty()) {
                messages.add(errorInfo.getMessage());
            }
        }
        if (messages.isEmpty()) {
            return result.getMessage() == null ? "" : result.getMessage();
        }
        return firstOnly ? messages.get(0) : String.join("\n", messages);
    }
}
