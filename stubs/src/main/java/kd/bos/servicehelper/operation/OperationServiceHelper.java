// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Runs an operation on entities outside a form: "save" persists them through the ORM; other
 * operations have no work of their own here.
 */
public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(dataEntities);
        }
        List<Object> pks = new ArrayList<>();
        for (DynamicObject data : dataEntities) {
            pks.add(data.getPkValue());
        }
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.setBillCount(dataEntities.length);
        result.setSuccessPkIds(pks);
        return result;
    }
}
