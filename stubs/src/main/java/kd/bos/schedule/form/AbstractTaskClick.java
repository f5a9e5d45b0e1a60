// Stand-in of the host platform's API: not part of the product.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * Base of the classes that handle a click on a background task; the host sets the task, its job form
 * and the main view before calling click.
 */
public abstract class AbstractTaskClick {

    private IFormView mainView;
    private JobFormInfo jobFormInfo;
    private String taskId;

    public abstract void click(ClickEventArgs e);

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setJobFormInfo(JobFormInfo jobFormInfo) {
        this.jobFormInfo = jobFormInfo;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public TaskInfo queryTask() {
        return ScheduleServiceHelper.queryTask(taskId);
    }

    /**
     * Whether the task centre names a page that shows this task's progress.
     */
    public boolean isExistProgressForm() {
        String pageId = TaskClientProxy.getProgressPageId(taskId);
        return pageId != null && !pageId.isEmpty();
    }

    public void setProgressPageId(String pageId) {
        TaskClientProxy.setProgressPageId(taskId, pageId);
    }
}
