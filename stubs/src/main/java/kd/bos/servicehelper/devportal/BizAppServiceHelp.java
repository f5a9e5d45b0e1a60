// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;

public class BizAppServiceHelp {

    public static TreeNode getRuntimeSubsysTree(String[] bizCloudIds, String[] bizAppIds, String[] excludeAppIds,
            String searchText) {
        throw new UnsupportedOperationException("needs the app and cloud tables");
    }

    public static DynamicObjectCollection getAllBizApps() {
        throw new UnsupportedOperationException("needs the app and cloud tables");
    }
}
