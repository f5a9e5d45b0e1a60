// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Base of the base-data control plug-ins. Each hook lets everything pass unless a plug-in overrides it.
 */
public abstract class AbstractBaseDataCtrlPlugin {

    public Boolean chectDuplicate(String entityType, Long orgID, List<Long> idList) {
        return Boolean.FALSE;
    }

    public Map<Long, List<Long>> assignCheck(List<Long> dataIDs, List<Long> orgIDs) {
        return new HashMap<>();
    }

    public Map<Long, Map<Long, String>> assignCheckWithDetail(List<Long> dataIDs, List<Long> orgIDs) {
        return new HashMap<>();
    }

    public List<Long[]> unAssignCheck(List<Long[]> unAssignDatas) {
        return new ArrayList<>();
    }

    public boolean handleModify(DynamicObject dataInfo) {
        return true;
    }
}
