/*
 * Listens for organization-enable events and, when the account health-check parameter is on,
 * writes one enable record to bd_org_changeinfo for each business key in the event. handleEvent
 * checks the parameter, then passes the keys of an EntityEvent to saveOrgRecords, and other event
 * kinds write nothing. Exceptions are logged, not rethrown, and the event id is returned unless
 * the parameter is off, in which case null is returned.
 */
package kd.fi.bd.formplugin.account.check.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;

/**
 * @ClassName: OrgEnableEventBDRecordServicePlugin
 * @Description: 订阅组织启用，将组织的变更信息写入信息记录表
 */
public class OrgEnableEventBDRecordServicePlugin implements IEventServicePlugin {

    private static final Log logger = LogFactory.getLog(OrgEnableEventBDRecordServicePlugin.class);
    
    @Override
    public Object handleEvent(KDBizEvent evt) {
        if(DebugTrace.enable()){
            logger.info("OrgEnableEvent,event id:{},number:{}",evt.getEventId(),evt.getEventNumber());
        }

        // The parameter defaults to false, so when it is not set nothing is recorded and null is
        // returned.
        boolean isOpen = BillParamUtil.getBooleanValue("P9H6JC5EVP1", "fi.bd.account.healthcheck", false);
        if (!isOpen)
            return null;

        try {
            if (evt instanceof EntityEvent) {
                EntityEvent event = (EntityEvent) evt;
                List<String> ids = event.getBusinesskeys();
                this.saveOrgRecords(ids);

            }
        } catch (Exception e) {
            logger.error("OrgEnableEvent error:", e);
        }
        return evt.getEventId();
    }

    /**
     * Records are saved only after every id has parsed, so one non-numeric key throws
     * NumberFormatException and, once handleEvent logs it, no record of the batch is written; a
     * null or empty list saves an empty array.
     */
    protected void saveOrgRecords(List<String> ids) {
        List<DynamicObject> orgRecordList = new ArrayList<>(8);
        // One timestamp is shared by every record of the batch.
        Date date = new Date();
        if (CollectionUtils.isNotEmpty(ids)) {

            for (String id : ids) {
                DynamicObject orgChangeInfo = BusinessDataServiceHelper.newDynamicObject("bd_org_changeinfo");
                orgChangeInfo.set("org", Long.parseLong(id));
                orgChangeInfo.set("createtime", date);
                orgChangeInfo.set("type", OrgChangeTypeEnum.ENABLE.getType());
                orgRecordList.add(orgChangeInfo);
            }
        }
        SaveServiceHelper.save(orgRecordList.toArray(new DynamicObject[]{}));
    }
}
