/*
 * Drives the modal progress dialog of an account check job. On each progress bar tick it either
 * dispatches the job once from the JobFormInfo passed as "check_jobinfo" or polls the task and
 * maps its state onto the bar. The start and finish flags and the dispatched task id live in the
 * page cache, so they survive across requests. The dialog closes itself when the task completes,
 * when the user sends it to the background with btnok, or after the user confirms stopping;
 * beforeClosed cancels other close attempts.
 */
package kd.fi.bd.formplugin.account.check;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class AccountCheckProcessFormPlugin extends AbstractFormPlugin implements ProgresssListener {


	/**
	 * Set only by close(), so beforeClosed lets closes this plugin starts through without asking
	 * for confirmation.
	 */
	private boolean canClose = false;
	private static final String LIST_NAME = "listname";
	private static final String CLOSE_CONFIRMED = "close_confirmed";
	private static final String PROGRESS_BARAP = "progressbarap";
	private JobFormInfo jobFormInfo;

	/**
	 * Parsed lazily and kept in the field; a blank parameter yields null, and dispatchTask then
	 * does nothing.
	 */
	private JobFormInfo getJobFormInfo() {
		if (jobFormInfo == null) {
			String jobFormJson = this.getView().getFormShowParameter().getCustomParam("check_jobinfo");
			if (StringUtils.isBlank(jobFormJson)) {
				return null;
			}
			this.jobFormInfo = SerializationUtils.fromJsonString(jobFormJson, JobFormInfo.class);
		}
		return this.jobFormInfo;
	}

	@Override
	public void registerListener(EventObject e) {
		ProgressBar progressbar = this.getControl(PROGRESS_BARAP);
		progressbar.addProgressListener(this);
		addClickListeners(new String[] { "btncancel", "btnok" });

	}

	@Override
	public void onProgress(ProgressEvent e) {
		String taskId = this.getTaskId();
		// The flag is read before it is set, so only the first tick without a task id dispatches;
		// later ticks without an id do nothing.
		boolean start = this.isStart();
		this.setStart(true);
		if (!start && StringUtils.isBlank(taskId)) {
			this.dispatchTask();
		}else if (!StringUtils.isBlank(taskId)) {
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
			if (taskInfo.isTaskEnd()) {
				this.complete(taskInfo, e);
			} else {
				int progress = taskInfo.getProgress();
				// Capped at 99 while the task runs, so 100 is shown only by complete after the
				// task ends.
				if (progress >= 100) {
					progress = 99;
				}
				e.setProgress(progress);
			}
		}
	}

	private void dispatchTask() {
		JobFormInfo jobFormInfo = this.getJobFormInfo();
		if (jobFormInfo != null) {
			// A job without an app id takes the service app id of this dialog's show parameter
			// before dispatch.
			if (StringUtils.isBlank(jobFormInfo.getJobInfo().getAppId())) {
				jobFormInfo.getJobInfo().setAppId(this.getView().getFormShowParameter().getServiceAppId());
			}
			String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
			this.putTaskId(taskId);
		}
	}

	private void complete(TaskInfo taskInfo, ProgressEvent e) {
		// Read before it is set, so the first tick after the task ends shows 99 and returns, and
		// the second tick returns results and closes.
		boolean isFinished = this.isFinish();
		this.setFinish(true);
		// A failed task disables OK, shows an error and stops the bar, but leaves the dialog open.
		if (StringUtils.equalsIgnoreCase("FAILED", taskInfo.getStatus())) {
			String errMsg = ResManager.loadKDString("检查失败，请联系管理员。", "AccountCheckTask_1", "fi-bd-formplugin");
			this.getView().setEnable(false, new String[] { "btnok" });
			this.getView().showErrorNotification(errMsg);
			this.stopBar();
		}else if (!isFinished) {
			e.setProgress(99);
		}else {
			this.getView().setEnable(false, new String[] { "btnok" });
			this.returnResult(null);
			// Only a COMPLETED status sends the task info JSON and the taskend flag to the parent.
			if (StringUtils.equalsIgnoreCase("COMPLETED", taskInfo.getStatus())) {
				this.returnResult(taskInfo);
			}
			e.setProgress(100);
			this.stopBar();
			this.close();
		}
	}

	private void close() {
		this.canClose = true;
		// Clears the progress page id that AccountCheckClickTask registered, so the task no longer
		// points at this dialog.
		TaskClientProxy.setProgressPageId(this.getTaskId(), "");
		this.getView().close();
	}

	@Override
	public void click(EventObject evt) {
		String controlKey = ((Control) evt.getSource()).getKey();
		// Cancel only shows a loading message and hides checkpanel; the task itself is stopped
		// only through the close confirmation and doStop.
		if ("btncancel".equals(controlKey)) {
			String msg = ResManager.loadKDString("正在终止，请稍等。", "AccountCheckTask_3", "fi-gl-formplugin");
			this.getView().showLoading(new LocaleString(msg));
			this.getView().setVisible(Boolean.FALSE, new String[] { "checkpanel" });
		} else if ("btnok".equals(controlKey)) {
			this.stopBar();
			this.toBackground();
		}
	}

	private void toBackground() {
		// close() runs first so canClose lets the dialog shut; the task is then registered with
		// TaskClientProxy and watched on a background thread, but only if it is not registered
		// yet.
		this.close();
		String taskId = this.getTaskId();
		if (!StringUtils.isBlank(taskId)) {
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
			if (!TaskClientProxy.isExistTask(taskId)) {
				TaskClientProxy.addTask(this.getView(), this.getJobFormInfo(), taskInfo);
				BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), this.getJobFormInfo(), taskId);
				ThreadService.execute(subscriber, TaskType.GL_REPORT_EXPORT_ALL_BACKGROUND_MONITOR);
			}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Closing is refused outright until the first progress tick has run.
		if (!this.isStart()) {
			e.setCancel(true);
		}else if (!this.canClose && !this.isFinish() && StringUtils.isNotBlank(this.getTaskId())) {
			this.getView().showConfirm(ResManager.loadKDString("您确认要终止检查？", "AccountCheckTask_4", "fi-bd-formplugin"),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CLOSE_CONFIRMED, this));
			this.stopBar();
			e.setCancel(true);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Label title = this.getControl(LIST_NAME);
		String text = ResManager.loadKDString("正在全量检查中，完成后若发现不符管控的科目数据，则列表会展示结果。",
				"AccountCheckTask_5", "fi-bd-formplugin");
		title.setText(text);
		// When the dialog is reopened from the task list the id comes from custom params, so the
		// bar resumes at the task's current progress, capped at 99.
		this.startBar();
		String taskId = this.getTaskId();
		if (StringUtils.isNotBlank(taskId)) {
			TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
			int progress = taskInfo.getProgress();
			if (progress >= 100) {
				progress = 99;
			}
			ProgressBar bar = this.getView().getControl(PROGRESS_BARAP);
			bar.setPercent(progress);
		}

	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		// Any answer other than Yes resumes the bar and keeps the task running.
		if (e.getResult() != MessageBoxResult.Yes) {
			this.startBar();
		}else {
			this.doStop();
		}

	}

	private void doStop() {
		String taskId = this.getTaskId();
		if (!StringUtils.isBlank(taskId)) {
			IFormView parentView = this.getView().getParentView();
			if (parentView != null) {
				parentView.showSuccessNotification(
						ResManager.loadKDString("检查已被终止。", "AccountCheckTask_6", "bos-export"));
				this.getView().sendFormAction(parentView);
			}
			this.setStart(true);
			ScheduleServiceHelper.stopTask(taskId);
			TaskClientProxy.suspend(this.getJobFormInfo(), taskId);
			this.close();
		}
	}

	private boolean isStart() {
		// The page cache stores strings; a missing key reads as false.
		return this.getPageCache().get("isstart") == null ? false : Boolean.parseBoolean(this.getPageCache().get("isstart"));
	}

	private void setStart(boolean isStart) {
		this.getPageCache().put("isstart", String.valueOf(isStart));
	}

	private boolean isFinish() {
		return this.getPageCache().get("isfinish") == null ? false : Boolean.parseBoolean(this.getPageCache().get("isfinish"));
	}

	private void setFinish(boolean isFinish) {
		this.getPageCache().put("isfinish", String.valueOf(isFinish));
	}

	private void putTaskId(String taskId) {
		this.getPageCache().put("check_taskid", taskId);
	}

	/**
	 * The custom param, present when the dialog is reopened through AccountCheckClickTask, takes
	 * precedence over the id cached by dispatchTask.
	 */
	private String getTaskId() {
		return this.getView().getFormShowParameter().getCustomParams().containsKey("check_taskid")
				? (String) this.getView().getFormShowParameter().getCustomParam("check_taskid")
				: this.getPageCache().get("check_taskid");
	}

	private void startBar() {
		ProgressBar bar = this.getControl(PROGRESS_BARAP);
		bar.start();
	}

	private void stopBar() {
		ProgressBar bar = this.getControl(PROGRESS_BARAP);
		bar.stop();
	}


	private void returnResult(TaskInfo taskInfo) {
		Map<String, String> result = packageReturnResult(taskInfo);
		if (result != null) {
			this.getView().returnDataToParent(result);
		}
	}

	/**
	 * Returns null for a null task, which returnResult treats as nothing to send to the parent.
	 */
	public static Map<String, String> packageReturnResult(TaskInfo taskInfo) {
		if (taskInfo == null) {
			return null;
		}
		Map<String, String> result = new HashMap();
		if (taskInfo != null) {
			String taskInfoStr = SerializationUtils.toJsonString(taskInfo);
			result.put("taskinfo", taskInfoStr);
			result.put("taskend", String.valueOf(taskInfo.isTaskEnd()));
		}

		return result;
	}
}
