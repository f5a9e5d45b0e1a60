// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static int checkPermission(Long userId, Long orgId, String appId, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("needs the permission tables");
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("needs the permission tables");
    }
}
