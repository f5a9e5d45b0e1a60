// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;

public class OrgUnitServiceHelper {

    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        throw new UnsupportedOperationException("needs the org structure tables");
    }

    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        throw new UnsupportedOperationException("needs the org structure tables");
    }

    public static List<TreeNode> getTreeChildren(OrgTreeParam param) {
        throw new UnsupportedOperationException("needs the org structure tables");
    }
}
