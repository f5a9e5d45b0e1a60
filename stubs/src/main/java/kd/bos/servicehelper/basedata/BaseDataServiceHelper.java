// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        throw new UnsupportedOperationException("needs the base-data use ranges");
    }

    public static DynamicObject getCtrlview(String entityName) {
        throw new UnsupportedOperationException("needs the base-data control settings");
    }

    public static void refreshBaseDataUseRange(String entityName, List<Long> orgIds) {
        throw new UnsupportedOperationException("needs the base-data use ranges");
    }
}
