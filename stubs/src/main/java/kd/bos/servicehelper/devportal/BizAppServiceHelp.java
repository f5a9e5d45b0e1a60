// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Clouds (bos_devportal_bizcloud) and apps (bos_devportal_bizapp, type "0" for a runtime app,
 * else a development app whose masterid is its runtime app).
 */
public class BizAppServiceHelp {

    /**
     * A root whose children are the clouds (all, or the given ones), each holding its runtime apps
     * (all, or the given ones, less the excluded ones; with a search text, those whose number or
     * name contains it).
     */
    public static TreeNode getRuntimeSubsysTree(String[] bizCloudIds, String[] bizAppIds, String[] excludeAppIds,
            String searchText) {
        List<QFilter> cloudFilters = new ArrayList<>();
        if (bizCloudIds != null) {
            cloudFilters.add(new QFilter("id", "in", Arrays.asList(bizCloudIds)));
        }
        DynamicObjectCollection clouds = QueryServiceHelper.query("bos_devportal_bizcloud", "id,name",
                cloudFilters.toArray(new QFilter[0]), "number");
        TreeNode root = new TreeNode("", "", "");
        List<TreeNode> cloudNodes = new ArrayList<>();
        for (DynamicObject cloud : clouds) {
            String cloudId = cloud.getString("id");
            List<QFilter> appFilters = new ArrayList<>();
            appFilters.add(new QFilter("bizcloud", "=", cloudId));
            appFilters.add(new QFilter("type", "=", "0"));
            if (bizAppIds != null) {
                appFilters.add(new QFilter("id", "in", Arrays.asList(bizAppIds)));
            }
            if (excludeAppIds != null) {
                appFilters.add(new QFilter("id", "not in", Arrays.asList(excludeAppIds)));
            }
            if (searchText != null && !searchText.isEmpty()) {
                appFilters.add(new QFilter("number", "like", "%" + searchText + "%")
                        .or(new QFilter("name", "like", "%" + searchText + "%")));
            }
            List<TreeNode> appNodes = new ArrayList<>();
            for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id,name",
                    appFilters.toArray(new QFilter[0]), "number")) {
                appNodes.add(new TreeNode(cloudId, app.getString("id"), app.getString("name")));
            }
            TreeNode cloudNode = new TreeNode(root.getId(), cloudId, cloud.getString("name"));
            if (!appNodes.isEmpty()) {
                cloudNode.setChildren(appNodes);
            }
            cloudNodes.add(cloudNode);
        }
        root.setChildren(cloudNodes);
        return root;
    }

    public static DynamicObjectCollection getAllBizApps() {
        return QueryServiceHelper.query("bos_devportal_bizapp", "id,number,name,type,masterid,bizcloud", null);
    }
}
