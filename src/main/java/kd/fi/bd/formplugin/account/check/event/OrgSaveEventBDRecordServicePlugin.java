/*
 * Listens for organization save events and, when the account health-check parameter is on, records
 * each organization whose view parent changed as a move in bd_org_changeinfo. handleEvent extracts
 * the operation parameters from the event variables and walks the update section through
 * getChangedData. That method hands each organization's structure to getChangedProperty, which
 * appends one record per changed parent to the shared list. Records are saved in a single call at
 * the end, and only if any were collected. Any exception is logged and then nothing is saved, and
 * null is returned on every path.
 */
package kd.fi.bd.formplugin.account.check.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;

/**
 * @ClassName: OrgSaveEventBDRecordServicePlugin
 * @Description: 订阅组织保存的事件
 */
public class OrgSaveEventBDRecordServicePlugin implements IEventServicePlugin {

    private static final Log logger = LogFactory.getLog(OrgSaveEventBDRecordServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        boolean isOpen = BillParamUtil.getBooleanValue("P9H6JC5EVP1", "fi.bd.account.healthcheck", false);
        if (!isOpen)
            return null;

        try {
            // A null result means the variables or their becEventOperationParams member were
            // blank, and nothing is recorded.
            JSONObject params = this.getBecEventOperationParams(evt);
            if (params == null)
                return null;

            List<DynamicObject> needRecordOrgChangeInfos = new ArrayList<>(8);
            //修改
            this.getChangedData(params, "update", needRecordOrgChangeInfos);

            //保存
            if (CollectionUtils.isNotEmpty(needRecordOrgChangeInfos)) {
                SaveServiceHelper.save(needRecordOrgChangeInfos.toArray(new DynamicObject[]{}));
            }
        } catch (Exception e) {
            logger.error("OrgSaveEvent exception:" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * The variables are JSON whose becEventOperationParams member holds a second JSON text, so two
     * parses are needed; for example {"becEventOperationParams":"{\"update\":{...}}"} yields an
     * object with an update member.
     */
    private JSONObject getBecEventOperationParams(KDBizEvent evt) {
        String evtVariables = evt.getVariables();
        if (DebugTrace.enable()) {
            logger.info("OrgSaveEvent params：" + evtVariables);
        }

        if (StringUtils.isBlank(evtVariables))
            return null;

        JSONObject paramJsonObj = JSON.parseObject(evtVariables);
        Object opParamJson = paramJsonObj.get("becEventOperationParams");
        return StringUtils.isBlank(opParamJson) ? null : JSON.parseObject(opParamJson.toString());
    }

    /**
     * 从后台事件参数获取变更组织的数据
     */
    private void getChangedData(JSONObject params, String operation, List<DynamicObject> needRecordOrgChangeInfos) {
        //organization
        JSONObject opJson = params.getJSONObject(operation);
        if (opJson == null)
            return;

        Set<Map.Entry<String, Object>> entries = opJson.entrySet();
        for (Map.Entry<String, Object> orgEntry : entries) {
            // Each key of the update object is an organization id and each value must be a JSON
            // object; any other value type throws ClassCastException, which handleEvent catches.
            JSONObject idJson = (JSONObject) orgEntry.getValue();
            JSONObject entityJson = idJson.getJSONObject("structure");
            if (entityJson == null)
                continue;

            // A non-numeric key throws here, and because saving comes last, no record from this
            // event is written.
            long id = Long.parseLong(orgEntry.getKey());

            //获取变更的数据
            this.getChangedProperty(id, entityJson, needRecordOrgChangeInfos);
        }
    }

    private void getChangedProperty(long id, JSONObject entityJson, List<DynamicObject> needRecordOrgChangeInfos){
        //property
        JSONObject proJson = entityJson.getJSONObject("property");
        // An organization is skipped unless its property object has an entry keyed "10"; once that
        // holds, every entry of property is checked, not only that one.
        if (proJson == null || (proJson.getJSONObject("10") == null)) {
            return;
        }

        Set<Map.Entry<String, Object>> entrySet = proJson.entrySet();
        for (Map.Entry<String, Object> viewEntry : entrySet) {
            JSONObject viewJson = (JSONObject) viewEntry.getValue();
            JSONObject parentJson = viewJson.getJSONObject("viewparent");
            if (parentJson == null)
                continue;

            //比较父层级新旧值
            Object newValue = parentJson.get("newValue");
            // A blank new parent is skipped, since it could not be parsed as an id.
            if (StringUtils.isBlank(newValue))
                continue;

            Object oldValue = parentJson.get("oldValue");
            // A row is written only when the parent really changed, and both values are parsed as
            // ids; a blank old parent is written as 0. Example: oldValue "100", newValue "200"
            // gives oldparent 100, newparent 200, type "1".
            if (!Objects.equals(newValue, oldValue)) {
                DynamicObject orgChangeInfo = BusinessDataServiceHelper.newDynamicObject("bd_org_changeinfo");
                orgChangeInfo.set("org", id);
                orgChangeInfo.set("oldparent", StringUtils.isBlank(oldValue) ? 0L : Long.parseLong(oldValue.toString()));
                orgChangeInfo.set("newparent", Long.parseLong(newValue.toString()));
                // Each record takes its own current time rather than one shared stamp.
                orgChangeInfo.set("createtime", new Date());
                orgChangeInfo.set("type", OrgChangeTypeEnum.MOVE.getType());
                needRecordOrgChangeInfos.add(orgChangeInfo);
            }
        }
    }

}
