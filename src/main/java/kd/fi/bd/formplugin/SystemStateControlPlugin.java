/*
 * Drives a system status form: on creation it fills a label with the count of permitted
 * organizations that have a started account book, builds a pie chart, and loads an entry grid of
 * organization periods for the default type "10". Changing the type or organization on the second
 * page reloads that grid through setEntryData, which picks organization ids via getSelectOrg and
 * getPermissionOrg. Both organization pickers are limited before opening by the organization
 * function that matches the chosen type.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.BDUtil;

public class SystemStateControlPlugin extends AbstractFormPlugin implements ClickListener,BeforeF7SelectListener {

	/**
	 * 多语言资源所在项目
	 */
	private static final String RESOURCE = "fi-bd-formplugin";

	/**
	 * 财务会计功能-总账
	 */
	private static final String acctOrg = "fisaccounting";

	/**
	 * 财务会计功能-固定资产
	 */
	private static final String assetOrg = "fisasset";

	/**
	 * 财务会计功能-资金
	 */
	private static final String bankrollOrg = "fisbankroll";

	/**
	 * 财务会计功能-结算
	 */
	private static final String settlementOrg = "fissettlement";

	/**
	 * Hooks this plugin into the pickers of both org fields so beforeF7Select can filter or cancel
	 * them.
	 */
	public void registerListener(EventObject e) {
		// 注册F7控件的回调事件
		OrgEdit f7Edit = this.getView().getControl("org2");
		f7Edit.addBeforeF7SelectListener(this);
		OrgEdit f7Edit2 = this.getView().getControl("org1");
		f7Edit2.addBeforeF7SelectListener(this);
	}

	/**
	 * Both type fields start at "10" so the first grid load and the picker filters line up with
	 * that default.
	 */
	public void afterCreateNewData(EventObject e) {
		// 默认第一页的组织类型为总账
		getModel().setValue("orgtype1", "10");
		getModel().setValue("orgtype2", "10");
		// 显示已启用总账的组织数量
		int glCount = getGLOrgSize();
		Label glControl = this.getControl("glenable");
		glControl.setText(String.valueOf(glCount));
		// 设定饼图
		setPieChart();
		// 第二页单据列表数据给出
		setEntryData("10", null);
	}

	/**
	 * Rebuilds the whole grid for one type, or for a single organization when org is given; each
	 * row holds org, type label, start period, current period and settle date, in the order of the
	 * addField calls below.
	 */
	private void setEntryData(String orgType, DynamicObject org) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// Clears earlier rows first, so a reload replaces rather than appends.
		model.deleteEntryData("entryentity");
		model.beginInit();
		// Every addRow array must keep the same five-column order as these fields.
		TableValueSetter tvs = new TableValueSetter(new String[]{});
		tvs.addField("org", new Object[]{});
		tvs.addField("orgtype", new Object[]{});
		tvs.addField("startperiod", new Object[]{});
		tvs.addField("curperiod", new Object[]{});
		tvs.addField("settle", new Object[]{});
		String orgTypeName = getOrgTypeName(orgType);
		List<Long> orgIds = getSelectOrg(orgType, org);
		// Type "10" reads account books and adds a row for each linked business organization; any
		// other type reads the status records for that type directly.
		if(orgType.equals("10")) {
			//总账的时候需要将关联的业务组织的业务状态显示出来
			QFilter orgFilter = new QFilter("org", "in", orgIds).and(new QFilter("bookstype.accounttype", "=", "1"));
			DynamicObjectCollection col = QueryServiceHelper.query("gl_accountbook", "id,curperiod,startperiod,org,bookstype", orgFilter.toArray(), "org");
			for(DynamicObject obj : col) {
				// Books with a null, blank or "0" start period are treated as not started and get
				// no rows.
				if (obj.getString("startperiod") == null)  continue;
				if (obj.getString("startperiod").trim().equals("") || obj.getString("startperiod").equals("0")) continue;
				QFilter glfilter = new QFilter("company", "=", obj.getLong("org"));
				DynamicObject glOrg = QueryServiceHelper.queryOne("gl_closebooktimedata", "id, company,closeday", glfilter.toArray());
				Date nextCloseTime = null;
				if(glOrg != null) {
					int closeTime = glOrg.getInt("closeday");
					Calendar cal = Calendar.getInstance();
					// Works out the next closing day: if today is the 20th and closeday is 15, the
					// month moves forward and the date is the 15th of next month; if today is the
					// 10th, it is the 15th of this month. A lenient Calendar rolls December into
					// January of the next year.
					if(cal.get(Calendar.DAY_OF_MONTH) > closeTime) {
						cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
						cal.set(Calendar.DAY_OF_MONTH, closeTime);
					} else {
						cal.set(Calendar.DAY_OF_MONTH, closeTime);
					}
					nextCloseTime = cal.getTime();
				}
				tvs.addRow(new Object[] {
						obj.getString("org")
						, orgTypeName, obj.getString("startperiod"), obj.getString("curperiod")
						, nextCloseTime
						});
				// Linked organizations get their own rows right after their book's row; when no
				// status record exists, both periods stay empty strings.
				DynamicObjectCollection bizOrgCol = BDUtil.getBizOrgFromAccSys(obj.getLong("org"));
				for(DynamicObject bizObj : bizOrgCol) {
					QFilter filter = new QFilter("org", "in", bizObj.getLong("fromorg")).and(new QFilter("orgtype", "=", bizObj.getString("orgtype")));
					DynamicObject bizOrg = QueryServiceHelper.queryOne("bd_systemstatus", "id,startperiod,curperiod", filter.toArray());
					String startperiod = "";
					String curperiod = "";
					if(bizOrg != null) {
						startperiod = bizOrg.getString("startperiod");
						curperiod = bizOrg.getString("curperiod");
					}
					// Linked rows carry no settle date, because only the book's row has a closing
					// day.
					tvs.addRow(new Object[] {
								bizObj.getString("fromorg")
								, getOrgTypeName(bizObj.getString("orgtype")), startperiod, curperiod
								, null
								});
				}
			}
		} else {
			// 查询业务组织的系统状态
			QFilter filter = new QFilter("org", "in", orgIds).and(new QFilter("orgtype", "=", orgType));
			DynamicObjectCollection bizOrg = QueryServiceHelper.query("bd_systemstatus", "id,org,orgtype,startperiod,curperiod", filter.toArray(), "org");
			for(DynamicObject obj : bizOrg) {
				tvs.addRow(new Object[] {
						obj.getString("org")
						, orgTypeName, obj.getString("startperiod"), obj.getString("curperiod")
						, null
						});
			}
		}
		// Rows are added in one batch between beginInit and endInit, and then the view is
		// refreshed.
		model.batchCreateNewEntryRow("entryentity", tvs);
		model.endInit();
		this.getView().updateView("entryentity");
	}

	/**
	 * Maps a type code to its display label and returns null for any code not listed.
	 */
	private String getOrgTypeName(String key) {
		HashMap<String, String> map = new HashMap<>();
		map.put("10", ResManager.loadKDString("总账","SystemStateControlPlugin_0",RESOURCE,new Object[]{}));
		map.put("01", ResManager.loadKDString("行政","SystemStateControlPlugin_1",RESOURCE,new Object[]{}));
		map.put("02", ResManager.loadKDString("采购","SystemStateControlPlugin_2",RESOURCE,new Object[]{}));
		map.put("03", ResManager.loadKDString("销售","SystemStateControlPlugin_3",RESOURCE,new Object[]{}));
		map.put("04", ResManager.loadKDString("生产","SystemStateControlPlugin_4",RESOURCE,new Object[]{}));
		map.put("05", ResManager.loadKDString("仓存","SystemStateControlPlugin_5",RESOURCE,new Object[]{}));
		map.put("06", ResManager.loadKDString("质检","SystemStateControlPlugin_6",RESOURCE,new Object[]{}));
		map.put("07", ResManager.loadKDString("结算","SystemStateControlPlugin_7",RESOURCE,new Object[]{}));
		map.put("08", ResManager.loadKDString("资金","SystemStateControlPlugin_8",RESOURCE,new Object[]{}));
		map.put("09", ResManager.loadKDString("资产","SystemStateControlPlugin_9",RESOURCE,new Object[]{}));
		map.put("11", "HR");
		map.put("12", ResManager.loadKDString("共享","SystemStateControlPlugin_10",RESOURCE,new Object[]{}));
		map.put("13", ResManager.loadKDString("预算","SystemStateControlPlugin_11",RESOURCE,new Object[]{}));
		map.put("14", ResManager.loadKDString("控制单元","SystemStateControlPlugin_12",RESOURCE,new Object[]{}));
		map.put("15", ResManager.loadKDString("组织单元","SystemStateControlPlugin_13",RESOURCE,new Object[]{}));
		map.put("16", ResManager.loadKDString("主数据","SystemStateControlPlugin_14",RESOURCE,new Object[]{}));
		return map.get(key);
	}

	/**
	 * A given organization wins over the type; with no organization, codes 10, 09, 08 and 07 load
	 * permitted organizations for their function, and any other code leaves the list empty.
	 */
	private List<Long> getSelectOrg(String orgType, DynamicObject org) {
		List<Long> orgList = new ArrayList<>();
		if (org == null) {
			if (orgType.equals("10")){
				orgList = getPermissionOrg(acctOrg);
			} else if(orgType.equals("09")){
				orgList = getPermissionOrg(assetOrg);
			} else if(orgType.equals("08")){
				orgList = getPermissionOrg(bankrollOrg);
			} else if(orgType.equals("07")){
				orgList = getPermissionOrg(settlementOrg);
			}
		} else {
			orgList.add(org.getLong("id"));
		}
		return orgList;
	}

	/**
	 * Fills the chart with one series, shown as a ring from 25% to 70% of the radius.
	 */
	private void setPieChart(){
		Chart pieChart = this.getControl("piechartap");
		pieChart.setShowTooltip(true);
		pieChart.setShowLegend(true);
		pieChart.setLegendAlign(XAlign.center, YAlign.bottom);
		PieSeries series = pieChart.createPieSeries(ResManager.loadKDString("系统状态整体概况","SystemStateControlPlugin_15",RESOURCE,new Object[]{}));
		series.setData(getPieChartValue());
		series.setRadius("25%", "70%");
		pieChart.bindData(null);
	}

	/**
	 * Counts distinct organizations rather than books, since one organization can own several
	 * books with a non-zero start period.
	 */
	private int getGLOrgSize(){
		List<Long> orgIds = getPermissionOrg(acctOrg);
		QFilter orgFilter = new QFilter("org", "in", orgIds);
		QFilter startFilter = new QFilter("startperiod", "!=", 0);
		DynamicObjectCollection col = QueryServiceHelper.query("gl_accountbook","id,org", new QFilter[] {orgFilter, startFilter});
		Set<Long> idSet = new HashSet<>();
		for(DynamicObject row : col){
			idSet.add(row.getLong("org"));
		}
		return idSet.size();
	}

	/**
	 * Returns the ids of the organizations that the filter from BDUtil allows for the given
	 * function.
	 */
	private List<Long> getPermissionOrg(String orgType) {
		QFilter filter = BDUtil.getAcctOrgFilter(orgType);
		List<Long> orgIds = new ArrayList<>();
		DynamicObjectCollection orgCol = QueryServiceHelper.query("kd.fi.gl.util.BDUtil.initFilter", "bos_org", "id", filter.toArray(), null);
		for (DynamicObject obj : orgCol) {
			orgIds.add(obj.getLong("id"));
		}
		return orgIds;
	}

	/**
	 * Both slices use fixed amounts and colours and are not queried.
	 */
	private ItemValue[] getPieChartValue() {
		ItemValue v1 = new ItemValue(ResManager.loadKDString("固定资产系统","SystemStateControlPlugin_16",RESOURCE,new Object[]{}), 200, "#2EC6C8");
		ItemValue v2 = new ItemValue(ResManager.loadKDString("出纳系统","SystemStateControlPlugin_17",RESOURCE,new Object[]{}), 300, "#84A2FB");
		return new ItemValue[] {v1, v2};
	}

	/**
	 * A new type clears the chosen organization and reloads the grid for the whole type. A blank
	 * type only clears the organization. A new organization reloads the grid for that organization
	 * alone, under the current type.
	 */
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		if(name.equals("orgtype2")) {
			String value = (String) e.getChangeSet()[0].getNewValue();
			if(value.equals("")) {
				this.getModel().setValue("org2", null);
				return;
			}
			this.getModel().setValue("org2", null);
			setEntryData(value, null);
		} else if(name.equals("org2")) {
			String orgType = (String) this.getModel().getValue("orgtype2");
			DynamicObject org = (DynamicObject) e.getChangeSet()[0].getNewValue();
			setEntryData(orgType, org);
		}
	}

	/**
	 * Codes other than 10, 09 and 08, blank included, fall through to the settlement function.
	 */
	public String getOrgType(String value) {
		return value.equals("10") ? acctOrg : (value.equals("09") ? assetOrg : (value.equals("08") ? bankrollOrg : settlementOrg));
	}

	/**
	 * Only the two org fields are handled; each one is paired with its own type field.
	 */
	public void beforeF7Select(BeforeF7SelectEvent e) {
		BasedataEdit base = (BasedataEdit) e.getSource();
		String key = base.getKey();
		if(key.equals("org2")) {
			setOrgFilter(e, "orgtype2", "org2");
		} else if(key.equals("org1")) {
			setOrgFilter(e, "orgtype1", "org1");
		}
	}

	/**
	 * With no type chosen, the picker is cancelled. Otherwise the code is passed as a custom
	 * parameter and the list is limited to organizations with the matching function.
	 */
	private void setOrgFilter(BeforeF7SelectEvent e, String orgTypeField, String orgField) {
		String orgType = (String) this.getModel().getValue(orgTypeField); 
		if(orgType == null || orgType.isEmpty()) {
			e.setCancel(true);
		} else {
			ListShowParameter showParam = (ListShowParameter) e.getFormShowParameter();
			showParam.setCustomParam("orgFuncId", orgType);
			String type = this.getOrgType(orgType);
			QFilter filter = BDUtil.getAcctOrgFilter(type);
			BasedataEdit orgEdit = this.getControl(orgField);
			orgEdit.setQFilter(filter);
		}
	}	
}
