/*
 * Runs account-table checks in the background from a form and shows their results in a grid while
 * a progress bar polls. A toolbar click picks a check type, and `checkbytable` then checks that an
 * account table is chosen, starts the bar and loading mask, and caches the table id. It also
 * collects the selected orgs when the bill parameter asks for them, then hands a `ControlCheckCtx`
 * to a `CheckHandle` on a worker thread. Each progress tick rebuilds the grid from
 * `t_bd_accountcheckrs`. The run ends only when the page cache key "mark" reads "finish"; this
 * class writes only "start" there and never writes "msg".
 */
package kd.fi.bd.formplugin.bdctrl.asstctl;

import java.util.EventObject;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.checktools.account.check.AccountCheckType;
import kd.fi.bd.checktools.account.check.CheckHandle;
import kd.fi.bd.checktools.account.check.ControlCheckCtx;
import kd.fi.bd.util.BillParamUtil;

public class AccountAssistVersionControlCheckerPlugin extends AbstractFormPlugin implements ProgresssListener {
	private static final Log logger = LogFactory.getLog(AccountAssistVersionControlCheckerPlugin.class);
	private static final DBRoute DB_ROUTE = DBRoute.of("gl");
	private static final String CACHEKEY_ACCOUNTTABLEID = "accTableId";
	private static final String PROGRESSBARAP = "progressbarap";
	/**
	 * Registers this plugin as the bar's progress listener so that `onProgress` is called on every
	 * tick while the bar runs.
	 */
	@Override
	public void registerListener(EventObject e){
		super.registerListener(e);
		this.addItemClickListeners("toolbarap");
		ProgressBar bar = this.getControl(PROGRESSBARAP);
	    bar.addProgressListener(this);
	}

	@Override
	public void itemClick(ItemClickEvent evt){
		super.itemClick(evt);
		String key = evt.getItemKey();
		switch(key){
		case("checkbytable"):
			checkbytable(AccountCheckType.ALL);
			break;
		case("asst"):
			checkbytable(AccountCheckType.ASST);
			break;
		case("higher_and_lower_isleaf"):
			checkbytable(AccountCheckType.HIGHER_AND_LOWER_ISLEAF);
			break;
		case("long_number_name"):
			checkbytable(AccountCheckType.LONG_NUMBER_NAME);
			break;
		case("repeat"):
			checkbytable(AccountCheckType.REPEAT);
			break;
		case("defect_rel"):
			checkbytable(AccountCheckType.DEFECT_REL);
			break;
		case("biz_check"):
			checkbytable(AccountCheckType.BIZ_CHECK);
			break;
		case("version_date"):
			checkbytable(AccountCheckType.VERSION_DATE);
			break;
		case("all"):
			checkbytable(AccountCheckType.ALL);
			break;
		case("check_prop"):
			checkbytable(AccountCheckType.CHECK_PROP);
			break;
		case("check_firstlevel_account"):
			checkbytable(AccountCheckType.CHECK_FIRST_LEVEL_ACC);
			break;
		case("check_journal"):
			checkbytable(AccountCheckType.CHECK_JOURNAL);
			break;
		case("check_userange_exc"):
			checkbytable(AccountCheckType.CHECK_USERANGE_EXC);
			break;
		case("asst_repeat"):
			checkbytable(AccountCheckType.ASST_REPEAT);
			break;
		case("checkassignrelationship"):
			checkbytable(AccountCheckType.CHECK_ASSIGN);
			break;
		case("checkusedata"):
			checkbytable(AccountCheckType.CHECK_USE_EXC);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns with only a tip when no table is chosen, so the bar and mask are started only for a
	 * real run. The bar and mask must start before dispatch, because the overload below stops them
	 * itself on a missing-org error.
	 */
	private void checkbytable(AccountCheckType checkType) {
		// 获取选择的科目表
		Object accounttable = this.getModel().getValue("accounttable");
		if (accounttable == null) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请选择要检查的科目表。", "AccountAssistVersionControlCheckerPlugin_0", "fi-bd-formplugin", new Object[0]));
			return;
		}

		logger.info("check_begin:" + accounttable);

		// Overwrites any "finish" left from an earlier run, so `onProgress` keeps polling until
		// "finish" is written again.
		this.getPageCache().put("mark", "start");
		final ProgressBar bar = this.getControl(PROGRESSBARAP);
		bar.start();
		this.getPageCache().put("percent", "0");
		this.showLoading();
		Long tableId = ((DynamicObject) accounttable).getLong("id");
		// 缓存科目表id
		this.getPageCache().put(CACHEKEY_ACCOUNTTABLEID, Long.toString(tableId));
		// 异步执行
		this.checkbytable(tableId, checkType);
	}
	
	/**
	 * Reads the parameter with a default of false and stores it in the page cache under the page
	 * id. When it is true at least one org is required. When it is false, `selectedOrgs` stays
	 * null and is passed that way into the context.
	 */
	private void checkbytable(Long tableId, AccountCheckType checkType) {
		Boolean checkedToRepair =  BillParamUtil.getBooleanValue("P9H6JC5EVP1","fi.bd.account.acccheck",false);
		getView().getPageCache().put(this.getView().getPageId(), checkedToRepair.toString());
    	Set<Long> selectedOrgs = null;
    	if (checkedToRepair) {
    		Object orgs = this.getModel().getValue("orgs");
    		// A multi base-data field gives an empty collection, not null, when no org is chosen.
    		if(Objects.isNull(orgs) || ((DynamicObjectCollection) orgs).isEmpty()) {
				// The bar and the mask were started by the caller; no check runs to finish them.
				((ProgressBar) this.getControl(PROGRESSBARAP)).stop();
				this.getView().hideLoading();
				throw new KDBizException(ResManager.loadKDString("请选择需要检查的组织", "AccountAssistVersionControlCheckerPlugin_2", "fi-bd-formplugin", new Object[0]));
			}
    		DynamicObjectCollection orgCollection = (DynamicObjectCollection)orgs;
    		// Takes each row's `fbasedataid` id; collecting to a set drops any org chosen twice.
    		selectedOrgs = orgCollection.stream().map(x -> x.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toSet());
		}
		// `showLoading` reads this key for the mask text.
		this.getPageCache().put("showLoadingMsg", null);
		ControlCheckCtx ctx = new ControlCheckCtx(this.getView(), tableId, checkType,selectedOrgs);
		// Returns at once; the check's outcome reaches the form only through the progress ticks.
		ThreadService.execute(() -> {
						new CheckHandle(ctx)
								.handle();
				}, TaskType.FIBD_ACCOUNT_ASSIST_VERSION_CONTROL_CHECK_ASYNC);
	}

	@Override
	public void onProgress(ProgressEvent progressEvent) {
		// Clears every grid row and then reloads the whole result table on each tick, with no
		// filter, so the grid always mirrors the table as it is now.
		IDataModel model = this.getModel();
		model.deleteEntryData("entryentity");
		SqlBuilder sb = new SqlBuilder();
		sb.append(
				" select forgid,forgname,faccountnumber,fresult,fdesc,ftype from t_bd_accountcheckrs ");
		try (DataSet dataSet = DB.queryDataSet("AccountAssistVersionControlCheckerPlugin", DB_ROUTE, sb)) {
			for (Row row : dataSet) {
				int rowIndex = model.createNewEntryRow("entryentity");
				model.setValue("orgid", row.getLong("forgid"), rowIndex);
				model.setValue("orgname", row.getString("forgname"), rowIndex);
				model.setValue("accountnumber", row.getString("faccountnumber"), rowIndex);
				model.setValue("result", row.getString("fresult"), rowIndex);
				model.setValue("desc", row.getString("fdesc"), rowIndex);
				model.setValue("type", row.getString("ftype"), rowIndex);
			}
		}
		// 设置页面加载状态
		String progress = this.getPageCache().get("mark");
		// On "finish" a non-empty "msg" is shown as an error and otherwise success is shown. The
		// bar is then forced to 100 and stopped, which ends further ticks.
		if ("finish".equals(progress)) {
			String acctCheckErrMsg = this.getPageCache().get("msg");
			if (StringUtils.isNotEmpty(acctCheckErrMsg)) {
				this.getView().showErrorNotification(acctCheckErrMsg);
			} else {
				this.getView().showSuccessNotification(
						ResManager.loadKDString("操作成功。", "AccountAssistVersionControlCheckerPlugin_1", "fi-bd-formplugin", new Object[0]),
						5000);
			}
			ProgressBar bar = this.getControl(PROGRESSBARAP);
			bar.setPercent(100);
			bar.stop();
			this.getView().hideLoading();
		} else {
			String results = this.getView().getPageCache().get("results");
			// While no "results" value is cached, the mask is shown again so it stays up during
			// polling; a non-null value leaves it unchanged.
			if (results == null) {
				this.showLoading();
				return;
			}
		}
	}
	private void showLoading() {
		this.getView().showLoading(new LocaleString(this.getPageCache().get("showLoadingMsg")));
	}
}
