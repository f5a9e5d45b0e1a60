// Stand-in of the host platform's API: not part of the product.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Watches a task that runs in the background for the task centre.
 */
public class BackgroundTaskSubscriber implements Runnable {

    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext requestContext, JobFormInfo jobFormInfo, String taskId) {
        this.taskId = taskId;
    }

    /**
     * Waits until the task has ended, then records its end state in the task centre.
     */
    @Override
    public void run() {
        TaskInfo info = ScheduleServiceHelper.queryTask(taskId);
        while (info != null && !info.isTaskEnd()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            info = ScheduleServiceHelper.queryTask(taskId);
        }
        if (info != null) {
            TaskClientProxy.setStatus(taskId, info.getStatus());
        }
    }
}
