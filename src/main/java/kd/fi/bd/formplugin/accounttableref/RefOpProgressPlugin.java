/*
 * Runs an account-table versioning operation as a background scheduler job and shows its progress
 * in a form with a progress bar and a label. When the form's data is bound, the org, date,
 * account-table ref id and operation key are read from the form's custom parameters. The job is
 * then dispatched and its task id is kept in the page cache. The progress bar polls onProgress,
 * which queries the task and the helper's counters until the task ends; the form then hands the
 * job's report to its parent and closes itself. Start, finish and close flags in the page cache
 * decide whether the user may close the form early.
 */
package kd.fi.bd.formplugin.accounttableref;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.fi.bd.accounttableref.AccountTableRefTaskHelper;
import kd.fi.bd.util.ContextUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.DebugTraceHelper;

/**
 * 科目表版本化跑批进度后台界面
 * 
 */
public class RefOpProgressPlugin extends AbstractFormPlugin implements ProgresssListener {

	private static final Log logger = LogFactory.getLog(RefOpProgressPlugin.class);

	/**
	 * Page cache keys for the three state flags; each holds the string "true" once set, and this
	 * class never resets them.
	 */
	private static final String CLOSE = "close";
	private static final String FINISH = "finish";
	private static final String START = "start";

	private static final String PROGRESSBARAP = "progressbarap";
    private static final String LABELAP = "labelap";
	
    /**
     * Page cache key under which dispatchTask stores the scheduler's task id; onProgress treats a
     * blank value as no job dispatched.
     */
    private static final String TASK_ID = "taskId";
    private static final String TASK_CLASS = "kd.fi.bd.accounttableref.AccountTableRefTask";

    /**
     * These keys name both the form's custom parameters and the entries of the job's parameter
     * map.
     */
    private static final String OP_KEY = "op_key";
    
    private static final String ACCOUNT_TABLE_REF_ID = "accountTableRefId";
    
    private static final String ORG = "org";
    
    private static final String DATE = "date";

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Dispatching here, once the form's data is bound, starts the job as soon as the form
		// opens.
		startDoJob();
	}

	/**
	 * 注册监听事件
	 */
	@Override
	public void registerListener(EventObject e) {

		super.registerListener(e);

		ProgressBar progressbar = this.getControl(PROGRESSBARAP);
		// While the bar runs it calls back onProgress on this plugin, and that is how the task
		// gets polled.
		progressbar.addProgressListener(this);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		
		super.beforeClosed(e);
		// Closing is refused only while a job has been started and neither finished nor closed;
		// closeAndReturnData sets both flags before closing the view, so its own close is not
		// cancelled.
		if (!isClose() && isStart() && !isFinish()) {
			getView().showTipNotification(
			ResManager.loadKDString("操作未执行结束，请稍后。", "RefOpProgressPlugin_0", "fi-bd-formplugin", new Object[0]));
			e.setCancel(true);
		}
	}

	@Override
	public void onProgress(ProgressEvent e) {

		String taskId = getTaskId();
		// With no task id there are two cases. If buildJobInfo rejected the parameters, the finish
		// flag is set, so the bar jumps to 100 and the form is marked closable. Otherwise dispatch
		// has not stored an id yet, and the bar stays at 0.
		if (StringUtils.isBlank(taskId)) {
			if(isFinish()) {
				e.setProgress(100);
				setProgressTip(ResManager.loadKDString("未执行。", "RefOpProgressPlugin_1", "fi-bd-formplugin", new Object[0]));
				setClose();
			}else {
				e.setProgress(0);
				setProgressTip(ResManager.loadKDString("开始执行...", "RefOpProgressPlugin_2", "fi-bd-formplugin", new Object[0]));
			}
			return;
		}

		TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
		// An ended task, failed or not, shows the full bar and the final tip before the form is
		// torn down.
		if (taskInfo.isTaskEnd()) {
			setProgressTip(ResManager.loadKDString("执行结束,请查看操作报告。", "RefOpProgressPlugin_3", "fi-bd-formplugin", new Object[0]));
			e.setProgress(100);
			closeAndReturnData(taskInfo, taskId);
		} else {
			setExcutedCount(e, taskId);
		}
	}

	private void setProgressTip(String tip) {
		Label lblTip = this.getControl(LABELAP);
		lblTip.setText(tip);
	}

	/**
	 * 设置任务执行进度
	 * 
	 * @param e
	 * @param taskId
	 */
	private void setExcutedCount(ProgressEvent e, String taskId) {

		// Counts come from the task helper, keyed by task id; a total of zero means the org count
		// is not known yet, so a token 1 percent is shown.
		int totalCount = AccountTableRefTaskHelper.getTotalCount(taskId);
		int excutedCount = AccountTableRefTaskHelper.getExcutedCount(taskId);
		if (totalCount == 0) {
			setProgressTip(ResManager.loadKDString("执行中，请稍候。", "RefOpProgressPlugin_4", "fi-bd-formplugin", new Object[0]));
			e.setProgress(1);
		} else {
			setProgressTip(
			String.format(ResManager.loadKDString("共执行%1$d个核算组织，已完成%2$d...", "RefOpProgressPlugin_5", "fi-bd-formplugin", new Object[0]), totalCount, excutedCount));
			// Integer percent, clamped to 1..99 so the bar reaches 100 only when the scheduler
			// reports the task ended. For example, 3 of 7 orgs gives 300/7 = 42, 7 of 7 gives 100
			// which becomes 99, and 0 of 7 becomes 1.
			int progress = excutedCount * 100 / totalCount;
			if (progress >= 100) {
				progress = 99;
			}
			if (progress < 1) {
				progress = 1;
			}
			e.setProgress(progress);
		}

	}

	private void startDoJob() {

		// The start flag is set first, so beforeClosed already blocks closing while the job is
		// being dispatched.
		setStart();
		startBar();
		dispatchTask();
	}

	/**
	 * 执行后台操作
	 */
	private void dispatchTask() {

		JobInfo jobInfo = buildJobInfo();
		// With bad parameters nothing is dispatched and the finish flag is set, so the next poll
		// shows "not executed" and the form can be closed.
		if (Objects.isNull(jobInfo)) {
			getView().showTipNotification(
			ResManager.loadKDString("执行操作参数有误，请重新返回选择数据进行操作。", "RefOpProgressPlugin_6", "fi-bd-formplugin", new Object[0]));
			setFinish();
			return;
		}

		String taskId = ScheduleServiceHelper.dispatch(jobInfo);
		// Until this id is stored, polls see a blank task id and show 0 percent.
		putTaskId(taskId);
	}

	private JobInfo buildJobInfo() {

		// A missing date, a non-positive org or account-table ref id, or a blank op key makes the
		// whole job invalid.
		if (Objects.isNull(getDate())) {
			return null;
		}

		if (0 >= getOrgId()) {
			return null;
		}

		if (0 >= getAccountTableRefId()) {
			return null;
		}
		
		if(StringUtils.isBlank(getOpKey())) {
			return null;
		}
		
		JobInfo jobInfo = new JobInfo();
		jobInfo.setName(ResManager.loadKDString("执行科目表版本化操作", "RefOpProgressPlugin_7", "fi-bd-formplugin", new Object[0]));
		jobInfo.setJobType(JobType.REALTIME);
		jobInfo.setRunByUserId(ContextUtil.getUserId());
		jobInfo.setRunByLang(Lang.get());
		jobInfo.setAppId(getView().getFormShowParameter().getServiceAppId());
		// The task class is given by name, and the four custom parameters are copied into the
		// job's parameter map under the same keys.
		jobInfo.setTaskClassname(TASK_CLASS);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ORG, getOrgId());
		params.put(DATE,getDate());
		params.put(ACCOUNT_TABLE_REF_ID, getAccountTableRefId());
		params.put(OP_KEY, getOpKey());
		jobInfo.setParams(params);
		// Full job details are logged only when debug tracing is on.
		if (DebugTrace.enable()) {
			logger.info("customparams_jobInfo :{}", DebugTraceHelper.toString(jobInfo));
		}
		return jobInfo;
	}

	/**
	 * 关闭界面并返回执行结果
	 * 
	 * @param info
	 * @param taskId
	 */
	private void closeAndReturnData(TaskInfo info, String taskId) {

		// Both flags are set before the view is closed, so beforeClosed lets this close through;
		// the helper's cached counts for the task are then dropped.
		stopBar();
		setFinish();
		setClose();
		AccountTableRefTaskHelper.clearCache(taskId);
		String strData = info.getData();
		// Task data is JSON whose "report" entry, when present, is handed back to the parent form.
		// With no data, a failed task instead shows its failure reason as an error on the parent
		// view.
		if (StringUtils.isNotBlank(strData)) {
			Map<String, Object> data = SerializationUtils.fromJsonString(strData, Map.class);
			Object report = data.get("report");
			if (!Objects.isNull(report)) {
				getView().returnDataToParent(report);
			}
		} else {
			if (info.isFailure()) {
				getView().getParentView().showErrMessage(
				ResManager.loadKDString("执行异常。", "RefOpProgressPlugin_8", "fi-bd-formplugin", new Object[0]),
				info.getFailureReason());
			}
		}

		getView().close();
	}

	/**
	 * 启动进度条
	 */
	private void startBar() {

		ProgressBar bar = getView().getControl(PROGRESSBARAP);
		bar.start();
	}

	/**
	 * 停止进度条
	 */
	private void stopBar() {

		ProgressBar bar = getView().getControl(PROGRESSBARAP);
		bar.stop();
	}

	private void setStart() {
		// Flags live in the page cache as strings, so they are compared with "true" rather than
		// kept in fields.
		getPageCache().put(START, Boolean.TRUE.toString());
	}

	private boolean isStart() {
		return Objects.equals(Boolean.TRUE.toString(), getPageCache().get(START));
	}

	private void setFinish() {
		getPageCache().put(FINISH, Boolean.TRUE.toString());
	}

	private boolean isFinish() {
		return Objects.equals(Boolean.TRUE.toString(), getPageCache().get(FINISH));
	}

	private void setClose() {
		getPageCache().put(CLOSE, Boolean.TRUE.toString());
	}

	private boolean isClose() {
		return Objects.equals(Boolean.TRUE.toString(), getPageCache().get(CLOSE));
	}

	private void putTaskId(String taskId) {
		getPageCache().put(TASK_ID, taskId);
	}

	private String getTaskId() {
		return getPageCache().get(TASK_ID);
	}
	
	private Date getDate() {
		// The date arrives as a Base64-encoded serialized Date; a blank parameter yields null,
		// which buildJobInfo treats as invalid.
		Object dateParam = getView().getFormShowParameter().getCustomParam(DATE);
		if( StringUtils.isNotBlank(dateParam)) {
			return (Date)SerializationUtils.deSerializeFromBase64(dateParam.toString());
		}
		return null;
	}
	
	private long getOrgId() {
		return getLongParamValue(ORG);
	}

	private long getAccountTableRefId() {
		return getLongParamValue(ACCOUNT_TABLE_REF_ID);
	}

	private String getOpKey() {
		Object param = getView().getFormShowParameter().getCustomParam(OP_KEY);
		if(StringUtils.isNotBlank(param)) {
			return param.toString();
		}
		return "";
	}

	private long getLongParamValue(String paramKey) {
		// A blank parameter yields 0, which buildJobInfo rejects; a non-numeric one makes
		// Long.parseLong throw NumberFormatException.
		Object param = getView().getFormShowParameter().getCustomParam(paramKey);
		if(StringUtils.isNotBlank(param)) {
			return Long.parseLong(param.toString());
		}
		return 0;
	}

}
