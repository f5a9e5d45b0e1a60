// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Permissions from t_perm_userperm: a row grants a user one permission item of an entity of an
 * app on one org. No row means no permission.
 */
public class PermissionServiceHelper {
    private static final DBRoute ROUTE = DBRoute.of("sys");
    private static final String GRANTED = " from t_perm_userperm p where p.fuserid = ? and p.fappid = ?"
            + " and p.fentitynumber = ? and p.fpermitemid = ?";

    /**
     * 1 when the user holds the item on the org, else 0.
     */
    public static int checkPermission(Long userId, Long orgId, String appId, String entityNumber, String permItemId) {
        return DB.query(ROUTE, "select 1" + GRANTED + " and p.forgid = ?",
                new Object[] {userId, appId, entityNumber, permItemId, orgId}, rs -> rs.next() ? 1 : 0);
    }

    /**
     * The orgs on which the user holds the item; all-org permission when that is every org of
     * t_org_org.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        Object[] params = {userId, appId, entityNumber, permItemId};
        List<Long> orgIds = DB.query(ROUTE, "select distinct p.forgid" + GRANTED + " order by p.forgid", params, rs -> {
            List<Long> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return ids;
        });
        boolean allOrgs = !orgIds.isEmpty() && DB.query(ROUTE, "select count(*) from t_org_org o where not exists"
                + " (select 1" + GRANTED + " and p.forgid = o.fid)", params, rs -> rs.next() && rs.getInt(1) == 0);
        return new HasPermOrgResult(allOrgs, orgIds);
    }
}
