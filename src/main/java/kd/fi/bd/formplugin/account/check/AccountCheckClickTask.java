/*
 * Handles a click on a listed account check task. It finds the page that started the job through
 * the job's "pageId" parameter. Depending on the state, it clears a task that has ended, warns
 * that the originating page is closed, or reopens the progress dialog as a modal child of that
 * page. The dialog gets the serialized job form info under "check_jobinfo" and the task id under
 * "check_taskid", which AccountCheckProcessFormPlugin reads back.
 */
package kd.fi.bd.formplugin.account.check;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public class AccountCheckClickTask extends AbstractTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        TaskInfo taskInfo = queryTask();
        // Stays null unless the job info carries a non-null "pageId" parameter.
        IFormView parentView = null;
        JobFormInfo jobFormInfo = getJobFormInfo();
        if (null != jobFormInfo) {
            JobInfo jobInfo = jobFormInfo.getJobInfo();
            if (null != jobInfo) {
                Map<String, Object> params = jobInfo.getParams();
                if (null != params && !params.isEmpty()) {
                    Object pageIdObj = params.get("pageId");
                    if (null != pageIdObj) {
                        String pageId = (String) params.get("pageId");
                        parentView = SessionManager.getCurrent().getViewNoPlugin(pageId);
                    }
                }
            }
        }
        // The end check comes first, so a finished task is cleared even when its page is gone.
        if (taskInfo.isTaskEnd()) {
            e.setClearTask(true);
        } else if (parentView == null) {
            this.getMainView().showMessage(ResManager.loadKDString("检查中任务的页面已经关闭，不能再打开进度界面。", "AccountCheckClickTask_0", "fi-bd-formplugin"));
        } else {
            this.showProgressForm(parentView);
        }

    }

    private void showProgressForm(IFormView view) {
        // Skips the dialog when one is already registered for this task, so a second click does
        // not open a duplicate.
        if (!this.isExistProgressForm()) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("bd_account_checkprogress");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            String caption = this.getJobFormInfo().getCaption();
            if (StringUtils.isBlank(caption)) {
                showParameter.setCaption(ResManager.loadKDString("异步任务的执行", "AccountCheckClickTask_1", "fi-bd-formplugin"));
            } else {
                showParameter.setCaption(caption);
            }
            showParameter.getCustomParams().put("ServiceAppId", this.getJobFormInfo().getJobInfo().getAppId());
            // Serialized to JSON because custom params carry plain values;
            // AccountCheckProcessFormPlugin.getJobFormInfo rebuilds it with fromJsonString.
            String jobInfoStr = SerializationUtils.toJsonString(this.getJobFormInfo());
            showParameter.getCustomParams().put("check_jobinfo", jobInfoStr);
            showParameter.getCustomParams().put("check_taskid", this.getTaskId());
            showParameter.setCloseCallBack(this.getJobFormInfo().getCloseCallBack());
            view.showForm(showParameter);
            // showForm was queued on the parent view, not on the main view handling this click, so
            // the parent's pending actions are sent out through the main view.
            this.getMainView().sendFormAction(view);
            // Records the dialog's page id for the existence check above.
            // AccountCheckProcessFormPlugin.close resets it to an empty string.
            this.setProgressPageId(showParameter.getPageId());
        }
    }
}
