// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.schedule;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.ExceptionUtils;

/**
 * The scheduler: dispatch creates the task class by name and runs it on its own thread with the
 * job's user and language; the dispatching request waits until it ends. Each task is one row of
 * t_sch_task (status, progress, custom data as JSON, failure).
 */
public class ScheduleServiceHelper {
    private static final DBRoute ROUTE = DBRoute.of("sch");
    private static final Map<String, AbstractTask> RUNNING = new ConcurrentHashMap<>();

    public static String dispatch(JobInfo jobInfo) {
        String taskId = String.valueOf(DB.genLongIds("t_sch_task", 1)[0]);
        DB.execute(ROUTE, "insert into t_sch_task (fid, fjobname, ftaskclassname, fappid, fuserid, fstatus, fprogress,"
                + " ffailure, fstarttime) values (?, ?, ?, ?, ?, 'RUNNING', 0, '0', ?)", taskId, jobInfo.getName(),
                jobInfo.getTaskClassname(), jobInfo.getAppId(), jobInfo.getRunByUserId(), new Date());
        RequestContext context = taskContext(jobInfo);
        Map<String, Object> params = jobInfo.getParams() == null ? new HashMap<>() : jobInfo.getParams();
        Thread thread = new Thread(() -> run(taskId, jobInfo.getTaskClassname(), context, params), "task-" + taskId);
        thread.start();
        // This stub joins the task's thread, so dispatch returns only after the task has ended,
        // whereas the platform's scheduler returns the task id at once and runs the task in the
        // background.
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return taskId;
    }

    private static RequestContext taskContext(JobInfo jobInfo) {
        RequestContext current = RequestContext.get();
        RequestContext context = new RequestContext();
        context.setUserId(String.valueOf(jobInfo.getRunByUserId()));
        if (jobInfo.getRunByLang() != null) {
            context.setLang(jobInfo.getRunByLang());
        } else if (current != null) {
            context.setLang(current.getLang());
        }
        if (current != null) {
            context.setOrgId(current.getOrgId());
            context.setRequestId(current.getRequestId());
            context.setUserName(current.getUserName());
        }
        return context;
    }

    private static void run(String taskId, String className, RequestContext context, Map<String, Object> params) {
        RequestContext.set(context);
        AbstractTask task = null;
        String status = "COMPLETED";
        String failure = null;
        try {
            task = (AbstractTask) Class.forName(className).getDeclaredConstructor().newInstance();
            task.setTaskId(taskId);
            RUNNING.put(taskId, task);
            task.execute(context, params);
            if (task.isStop()) {
                status = "STOPPED";
            }
        } catch (Throwable e) {
            status = "FAILED";
            failure = ExceptionUtils.getExceptionStackTraceMessage(e);
        } finally {
            RUNNING.remove(taskId);
            RequestContext.set(null);
        }
        DB.execute(ROUTE, "update t_sch_task set fstatus = ?, fprogress = ?, fprogressdesc = ?, fdata = ?, ffailure = ?,"
                + " ffailurereason = ?, fendtime = ? where fid = ?", status, task == null ? 0 : task.getProgress(),
                task == null ? null : task.getProgressDesc(),
                task == null || task.getCustomData() == null ? null : JSON.toJSONString(task.getCustomData()),
                failure != null, failure, new Date(), taskId);
    }

    /**
     * The task's row, or null for an unknown id.
     */
    public static TaskInfo queryTask(String taskId) {
        return DB.query(ROUTE, "select fid, fstatus, fprogress, fdata, ffailure, ffailurereason, fendtime from t_sch_task"
                + " where fid = ?", new Object[] {taskId}, rs -> {
                    if (!rs.next()) {
                        return null;
                    }
                    TaskInfo info = new TaskInfo();
                    info.setId(rs.getString("fid"));
                    info.setStatus(rs.getString("fstatus"));
                    info.setProgress(rs.getInt("fprogress"));
                    info.setData(rs.getString("fdata"));
                    info.setFailure("1".equals(rs.getString("ffailure")));
                    info.setFailureReason(rs.getString("ffailurereason"));
                    info.setTaskEnd(rs.getTimestamp("fendtime") != null);
                    return info;
                });
    }

    /**
     * Asks a running task to stop (it reads isStop()); a task that has ended stays as it is.
     */
    public static void stopTask(String taskId) {
        AbstractTask task = RUNNING.get(taskId);
        if (task != null) {
            task.stop();
        }
    }
}
