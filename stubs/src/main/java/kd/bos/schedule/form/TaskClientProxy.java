// Stand-in of the host platform's API: not part of the product.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

/**
 * The user's task centre: the background tasks handed to it, one row each in t_sch_taskcenter,
 * with the page that shows a task's progress.
 */
public class TaskClientProxy {
    private static final DBRoute ROUTE = DBRoute.of("sch");

    public static void setProgressPageId(String taskId, String pageId) {
        DB.execute(ROUTE, "update t_sch_taskcenter set fprogresspageid = ? where ftaskid = ?", pageId, taskId);
    }

    static String getProgressPageId(String taskId) {
        return DB.query(ROUTE, "select fprogresspageid from t_sch_taskcenter where ftaskid = ?", new Object[] {taskId},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    public static boolean isExistTask(String taskId) {
        return DB.query(ROUTE, "select 1 from t_sch_taskcenter where ftaskid = ?", new Object[] {taskId},
                rs -> rs.next());
    }

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        RequestContext context = RequestContext.get();
        DB.execute(ROUTE, "insert into t_sch_taskcenter (ftaskid, fcaption, fuserid, fstatus) values (?, ?, ?, ?)",
                taskInfo.getId(), jobFormInfo.getCaption(), context == null ? 0L : context.getCurrUserId(),
                taskInfo.getStatus());
    }

    static void setStatus(String taskId, String status) {
        DB.execute(ROUTE, "update t_sch_taskcenter set fstatus = ? where ftaskid = ?", status, taskId);
    }

    public static void suspend(JobFormInfo jobFormInfo, String taskId) {
        setStatus(taskId, "SUSPENDED");
    }
}
