package kd.fi.bd.assign;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;

/**
 * Writes business operation log entries for assign and unassign.
 */
public class OpLogHelper {

    public void addOperateLog(IFormView view, long orgId, String billNo, String opKey, MultiLangEnumBridge opName,
                              MultiLangEnumBridge opDesc, String[] descParams) {
        throw new UnsupportedOperationException("operation log needs the host");
    }
}
