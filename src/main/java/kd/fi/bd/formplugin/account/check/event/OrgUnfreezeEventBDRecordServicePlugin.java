/*
 * Listens for organization function-unfreeze events and, when the account health-check parameter
 * is on, writes one function-unfreeze record to bd_org_changeinfo per organization found in the
 * event's update section. handleEvent gets the operation parameters from the inherited
 * getBecEventOperationParams. getChangedData then collects the ids of organizations whose
 * structure has a bizunfreeze entry keyed "10", and saveOrgRecords saves them with one shared
 * timestamp. Exceptions are logged, and the event id is returned unless the parameter is off or no
 * parameters are found, which both give null.
 */
package kd.fi.bd.formplugin.account.check.event;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.event.AbstractOrgEventServicePlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;

/**
 * @ClassName: OrgUnfreezeEventBDRecordServicePlugin
 * @Description: 订阅组织功能解冻事件
 */
public class OrgUnfreezeEventBDRecordServicePlugin extends AbstractOrgEventServicePlugin {

    private static final Log logger = LogFactory.getLog(OrgUnfreezeEventBDRecordServicePlugin.class);
    
    @Override
    public Object handleEvent(KDBizEvent evt) {
        if(DebugTrace.enable()){
            logger.info("OrgUnfreezeEvent,event id:{},number:{}",evt.getEventId(),evt.getEventNumber());
        }

        boolean isOpen = BillParamUtil.getBooleanValue("P9H6JC5EVP1", "fi.bd.account.healthcheck", false);
        if (!isOpen)
            return null;

        try {
            JSONObject params = this.getBecEventOperationParams(evt);
            if (params == null)
                return null;

            // getChangedData never returns null, so an event without an update section reaches
            // saveOrgRecords with an empty list.
            List<Long> ids = this.getChangedData(params, "update");

            this.saveOrgRecords(ids);

        } catch (Exception e) {
            logger.error("OrgUnfreezeEvent error:", e);
        }
        return evt.getEventId();
    }

    protected void saveOrgRecords(List<Long> ids) {
        List<DynamicObject> orgRecordList = new ArrayList<>(8);
        // Every record of one event carries this same timestamp.
        Date date = new Date();
        if (CollectionUtils.isNotEmpty(ids)) {

            for (Long id : ids) {
                DynamicObject orgChangeInfo = BusinessDataServiceHelper.newDynamicObject("bd_org_changeinfo");
                orgChangeInfo.set("org", id);
                orgChangeInfo.set("createtime", date);
                orgChangeInfo.set("type", OrgChangeTypeEnum.FUNCTION_UNFREEZE.getType());
                orgRecordList.add(orgChangeInfo);
            }
        }
        // With no ids, an empty array is passed to save.
        SaveServiceHelper.save(orgRecordList.toArray(new DynamicObject[]{}));
    }

    /**
     * 从后台事件参数获取功能解冻组织的id，这里只关注解冻事件，
     *  { 组织id : {structure:{ bizunfreeze:{
     *             10 : { oldValue : ..., newValue : ...}}}}}
     */
    private List<Long> getChangedData(JSONObject params, String operation) {
        //organization
        JSONObject opJson = params.getJSONObject(operation);
        List<Long> ids = new ArrayList<>(8);
        if (opJson == null)
            return ids;

        Set<Map.Entry<String, Object>> entries = opJson.entrySet();
        for (Map.Entry<String, Object> orgEntry : entries) {
            JSONObject idJson = (JSONObject) orgEntry.getValue();
            JSONObject entityJson = idJson.getJSONObject("structure");
            if (entityJson == null)
                continue;

            // Keys are organization ids; a non-numeric key throws, which ends collection, and the
            // error is logged by handleEvent so no record is saved.
            long id = Long.parseLong(orgEntry.getKey());

            //获取变更的数据
            this.getChangedProperty(id, entityJson, ids);
        }
        return ids;
    }

    private void getChangedProperty(long id, JSONObject entityJson, List<Long> ids){
        //bizunfreeze
        JSONObject proJson = entityJson.getJSONObject("bizunfreeze");
        if (proJson == null || (proJson.getJSONObject("10") == null)) {
            return;
        }
        ids.add(id);
    }

}
