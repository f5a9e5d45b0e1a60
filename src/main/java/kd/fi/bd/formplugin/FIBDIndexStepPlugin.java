/*
 * Drives a step page for five base data entities without count labels. afterBindData counts the
 * rows of each entity, then toggles each entity's paired state controls and the "ready" and
 * "basefirst" hints from those counts. Clicking any of the ten state controls opens that entity's
 * list in a new main tab through click and showList. The queries run one after another, and each
 * DataSet is closed before the next one opens.
 */
package kd.fi.bd.formplugin;

import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FIBDIndexStepPlugin extends AbstractFormPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the paired state controls are registered, because this page has no count labels to
		// click.
		this.addClickListeners(new String[] { "period1", "period2", 
				"accounttable1","accounttable2",
				"exchange1","exchange2",
				"book1", "book2",
				"accountsys1", "accountsys2" });
	}

	// 后台赋初值的类和方法
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Each count starts at zero and is replaced by its query result. All five are filled
		// before any control's visibility changes.
		int periodcount=0;
		int accounttablecount=0;
		int exratetablecount=0;
		int accountbookcount=0;
		int accsyscount=0;
		
		// Each DataSet lives only inside its own try-with-resources block, so at most one is open
		// at a time.
		try (DataSet periodset = QueryServiceHelper.queryDataSet("fi.bd.index.period",
				"bd_period_type", "id", null, null)) {
			periodcount=periodset.count("id",false);
		}
		
		try (DataSet accounttableset=QueryServiceHelper.queryDataSet("fi.bd.index.accounttable",
				"bd_accounttable", "id", null, null)) {
			accounttablecount=accounttableset.count("id",false);
		}
		
		try (DataSet exratetableset=QueryServiceHelper.queryDataSet("fi.bd.index.exratetable",
				"bd_exratetable", "id", null, null)) {
			exratetablecount=exratetableset.count("id",false);
		}
		
		try (DataSet accountbookset=QueryServiceHelper.queryDataSet("fi.bd.index.accountbook",
				"gl_accountbook", "id", null, null)) {
			accountbookcount=accountbookset.count("id",false);
		}
		
		try (DataSet accsysset=QueryServiceHelper.queryDataSet("fi.bd.index.accsys",
				"bd_accountingsys", "id", null, null)) {
			accsyscount=accsysset.count("id",false);
		}
		
		// The view is fetched once and reused for every visibility call below.
		IFormView view=this.getView();
		
		view.setVisible(periodcount==0, new String[]{ "period1" });
		view.setVisible(periodcount>0, new String[]{ "period2" });
		
		view.setVisible(accounttablecount==0, new String[]{ "accounttable1" });
		view.setVisible(accounttablecount>0, new String[]{ "accounttable2" });
		
		view.setVisible(exratetablecount==0, new String[]{ "exchange1" });
		view.setVisible(exratetablecount>0, new String[]{ "exchange2" });
		
		view.setVisible(accountbookcount==0, new String[]{ "book1" });
		view.setVisible(accountbookcount>0, new String[]{ "book2" });
		
		view.setVisible(accsyscount==0, new String[]{ "accountsys1" });
		view.setVisible(accsyscount>0, new String[]{ "accountsys2" });
		
		// With periodcount, accounttablecount, exratetablecount and accsyscount at 1 and
		// accountbookcount at 0, "ready" shows and "basefirst" is hidden. Once accountbookcount is
		// positive, "ready" hides as well.
		view.setVisible((periodcount>0)&&(accounttablecount>0)&&(exratetablecount>0)
				&&(accsyscount>0)&&(accountbookcount==0), new String[]{ "ready" });
		
		// The account book count is not part of this test, so "basefirst" depends only on the
		// other four counts.
		view.setVisible((periodcount<=0)||(accounttablecount<=0)||(exratetablecount<=0)
				||(accsyscount<=0), new String[]{ "basefirst" });
 
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		// Both controls of a pair share a prefix, so either one opens the same list. Keys that
		// match no prefix do nothing.
		if (key.startsWith("period")) {
			showList("bd_periodoutline_tree");
		} else if (key.startsWith("accounttable")) {
			showList("bd_accounttable");
		} else if (key.startsWith("exchange")) {
			showList("bd_exrate_tree");
		} else if (key.startsWith("book")) {
			showList("gl_accountbook");
		} else if (key.startsWith("accountsys")) {
			showList("bd_accountingsys");
		}
	}

	private void showList(String billFormID) {
		ListShowParameter para = new ListShowParameter();
		para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		para.setBillFormId(billFormID);
		// showForm receives the list form id from the entity's cached list configuration, with the
		// entity id set as the bill form id.
		FormConfig formConfig = FormMetadataCache.getListFormConfig(billFormID);
		para.setFormId(formConfig.getListFormId());
		getView().showForm(para);
	}
}
