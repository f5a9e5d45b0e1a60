package kd.fi.bd.assign;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * Writes business operation log entries for assign and unassign.
 */
public class OpLogHelper {

    /**
     * One operation log entry of the view's form for the org; the description is formatted with descParams.
     */
    public void addOperateLog(IFormView view, long orgId, String billNo, String opKey, MultiLangEnumBridge opName,
                              MultiLangEnumBridge opDesc, String[] descParams) {
        OpLogAppInfo logInfo = new OpLogAppInfo();
        logInfo.setBizAppID("fibd");
        logInfo.setBizObjID(view.getFormShowParameter().getFormId());
        logInfo.setOpName(opKey, opName);
        logInfo.setOpDesc(opDesc, descParams);
        logInfo.setOpTime(TimeServiceHelper.now());
        logInfo.setOrgID(orgId);
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setClientType(RequestContext.get().getClient());
        LogServiceHelper.addBatchLog(Collections.singletonList(logInfo));
    }
}
