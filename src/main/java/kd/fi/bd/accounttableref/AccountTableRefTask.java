/*
 * Scheduled task that enables or disables one account table reference across an org's subordinate
 * orgs. It validates the parameters and loads the reference, then gets the org list and publishes
 * its size as the total. Each org is processed in order: its message becomes one report row and
 * the executed counter goes up. The report is fed back as custom data. The counters live in
 * AccountTableRefTaskHelper under this task's id, so a progress reader must use the same id.
 */
package kd.fi.bd.accounttableref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * Account table versioning run: for one account table reference, applies the operation (enable or
 * disable) to the enable records of the org and its subordinate accounting orgs on the date,
 * publishing the total and done org counts, and ends with the task data {"report": [one row per org]}.
 */
public class AccountTableRefTask extends AbstractTask {
    /**
     * The two accepted op_key values; any other value stops the task before any work.
     */
    public static final String OP_ENABLE = "enable";
    public static final String OP_DISABLE = "disable";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // org and accountTableRefId must be Numbers; a missing key fails with NullPointerException
        // before anything is loaded.
        long orgId = ((Number) params.get("org")).longValue();
        Date date = (Date) params.get("date");
        long refId = ((Number) params.get("accountTableRefId")).longValue();
        String opKey = (String) params.get("op_key");
        // Checked before loading or counting, so an unsupported op leaves no counters behind.
        if (!OP_ENABLE.equals(opKey) && !OP_DISABLE.equals(opKey)) {
            throw new KDBizException(String.format(ResManager.loadKDString("不支持的操作：%s。",
                    "AccountTableRefTask_0", "fi-bd-common"), opKey));
        }
        DynamicObject ref = BusinessDataServiceHelper.loadSingleFromCache(refId, "bd_accounttableref", "id,number");
        if (ref == null) {
            throw new KDBizException(ResManager.loadKDString("科目表对照关系不存在。", "AccountTableRefTask_1", "fi-bd-common"));
        }
        // This list sets both the published total and the number of report rows.
        List<Long> orgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("10", Collections.singletonList(orgId), true);
        String taskId = getTaskId();
        // Also resets the executed count to 0, so a rerun under the same task id starts fresh.
        AccountTableRefTaskHelper.setTotalCount(taskId, orgIds.size());
        List<Map<String, Object>> report = new ArrayList<>(orgIds.size());
        for (Long id : orgIds) {
            DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(id, "bos_org", "id,name");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("org", id);
            // An org that cannot be loaded gets an empty name in its row.
            row.put("orgname", org == null ? "" : org.getString("name"));
            // Enable needs the loaded objects and the date, while disable works from the ids
            // alone.
            row.put("msg", OP_ENABLE.equals(opKey) ? enable(ref, org, date) : disable(refId, id));
            report.add(row);
            // Counted only after the row is added, so with 5 orgs the executed count climbs from 0
            // to 5 as rows complete.
            AccountTableRefTaskHelper.increaseExcutedCount(taskId);
        }
        // The report list is wrapped in a one-entry map under the key "report".
        feedbackCustomdata(Collections.singletonMap("report", report));
    }

    private String enable(DynamicObject ref, DynamicObject org, Date date) {
        QFilter[] filters = {new QFilter("accountref", "=", ref.getPkValue()), new QFilter("org", "=", org.getPkValue())};
        // Any existing record for this reference and org skips the org whatever its enable date,
        // so reruns add no duplicates and leave earlier dates unchanged.
        if (QueryServiceHelper.exists("bd_accttabref_record", filters)) {
            return ResManager.loadKDString("已启用，跳过。", "AccountTableRefTask_2", "fi-bd-common");
        }
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bd_accttabref_record");
        record.set("accountref", ref);
        record.set("org", org);
        record.set("enabledate", date);
        SaveServiceHelper.save(new DynamicObject[] {record});
        return ResManager.loadKDString("启用成功。", "AccountTableRefTask_3", "fi-bd-common");
    }

    private String disable(long refId, long orgId) {
        // The number of deleted rows decides the message: 0 means the org was not enabled and is
        // skipped.
        int count = DB.execute(DBRoute.of("fi"), "delete from t_bd_accttabref_record where faccountrefid = ? and forgid = ?",
                refId, orgId);
        return count > 0 ? ResManager.loadKDString("反启用成功。", "AccountTableRefTask_4", "fi-bd-common")
                : ResManager.loadKDString("未启用，跳过。", "AccountTableRefTask_5", "fi-bd-common");
    }
}
