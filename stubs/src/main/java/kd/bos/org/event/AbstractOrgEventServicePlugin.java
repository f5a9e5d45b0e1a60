// Stand-in of the host platform's API: not part of the product.
package kd.bos.org.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;

/**
 * Base of the plug-ins that listen to org events.
 */
public abstract class AbstractOrgEventServicePlugin implements IEventServicePlugin {

    /**
     * The operation params of the event: the entry becEventOperationParams of the event variables (JSON),
     * or null when there is none.
     */
    protected JSONObject getBecEventOperationParams(KDBizEvent evt) {
        String variables = evt.getVariables();
        if (variables == null || variables.trim().isEmpty()) {
            return null;
        }
        Object params = JSON.parseObject(variables).get("becEventOperationParams");
        if (params == null || params.toString().trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(params.toString());
    }
}
