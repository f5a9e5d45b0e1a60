/*
 * Builds a setup page for five base data entities. afterBindData counts the rows of each entity
 * and writes each count into a label. For each entity it also shows one of two paired controls,
 * depending on whether the count is zero. It then shows a "ready" or "basefirst" hint based on the
 * combined counts. Clicking any of the fifteen registered controls opens its entity's list in a
 * new main tab through click and showList.
 */
package kd.fi.bd.formplugin;

import java.util.EventObject;

import kd.bos.algo.DataSet;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FIBDIndexPlugin extends AbstractFormPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Each entity has three clickable controls: its count label and its two state controls.
		// All three share a key prefix, so click treats them alike.
		this.addClickListeners(new String[] { "periodsum", "period1", "period2", 
				"accounttablesum","accounttable1","accounttable2",
				"exchangesum","exchange1","exchange2",
				"booksum", "book1", "book2",
				"accountsyssum", "accountsys1", "accountsys2" });
	}

	// 后台赋初值的类和方法
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// All five DataSets stay open in nested try-with-resources until every label and
		// visibility is set. They then close innermost first, also when something throws.
		try (DataSet periodset = QueryServiceHelper.queryDataSet("fi.bd.index.period",
				"bd_period_type", "id", null, null)) {
			try (DataSet accounttableset=QueryServiceHelper.queryDataSet("fi.bd.index.accounttable",
					"bd_accounttable", "id", null, null)) {
				try (DataSet exratetableset=QueryServiceHelper.queryDataSet("fi.bd.index.exratetable",
						"bd_exratetable", "id", null, null)) {
					try (DataSet accountbookset=QueryServiceHelper.queryDataSet("fi.bd.index.accountbook",
							"gl_accountbook", "id", null, null)) {
						try (DataSet accsysset=QueryServiceHelper.queryDataSet("fi.bd.index.accsys",
								"bd_accountingsys", "id", null, null)) {
							Integer periodcount=periodset.count("id",false);
							Label periodsum=this.getControl("periodsum");
							periodsum.setText(periodcount.toString());
							// Exactly one control of each pair is visible: "period1" for a zero
							// count and "period2" for a positive one. With 3 period rows, only
							// "period2" shows.
							this.getView().setVisible(periodcount==0, new String[]{ "period1" });
							this.getView().setVisible(periodcount>0, new String[]{ "period2" });
							
							Integer accounttablecount=accounttableset.count("id",false);
							Label accounttablesum=this.getControl("accounttablesum");
							accounttablesum.setText(accounttablecount.toString());
							this.getView().setVisible(accounttablecount==0, new String[]{ "accounttable1" });
							this.getView().setVisible(accounttablecount>0, new String[]{ "accounttable2" });
							
							Integer exratetablecount=exratetableset.count("id",false);
							Label exratetablesum=this.getControl("exchangesum");
							exratetablesum.setText(exratetablecount.toString());
							this.getView().setVisible(exratetablecount==0, new String[]{ "exchange1" });
							this.getView().setVisible(exratetablecount>0, new String[]{ "exchange2" });
							
							Integer accountbookcount=accountbookset.count("id",false);
							Label accountbooksum=this.getControl("booksum");
							accountbooksum.setText(accountbookcount.toString());
							this.getView().setVisible(accountbookcount==0, new String[]{ "book1" });
							this.getView().setVisible(accountbookcount>0, new String[]{ "book2" });
							
							Integer accsyscount=accsysset.count("id",false);
							Label accsyssum=this.getControl("accountsyssum");
							accsyssum.setText(accsyscount.toString());
							this.getView().setVisible(accsyscount==0, new String[]{ "accountsys1" });
							this.getView().setVisible(accsyscount>0, new String[]{ "accountsys2" });
							
							// "ready" needs positive counts for bd_period_type, bd_accounttable,
							// bd_exratetable and bd_accountingsys while gl_accountbook is still
							// empty. For counts 2, 1, 1, 1 and 0, it shows.
							this.getView().setVisible((periodcount>0)&&(accounttablecount>0)
									&&(exratetablecount>0)
									&&(accsyscount>0)&&(accountbookcount==0), new String[]{ "ready" });
							// "basefirst" shows when any of those four counts is zero, and the
							// account book count plays no part. When all four are positive and
							// account books exist, both hints are hidden.
							this.getView().setVisible((periodcount<=0)||(accounttablecount<=0)
									||(exratetablecount<=0)||(accsyscount<=0), new String[]{ "basefirst" });
						}
					}
				}
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control c = (Control) evt.getSource();
		String key = c.getKey();
		// Prefix matching lets "period1", "period2" and "periodsum" all open the same list. No
		// prefix starts another, so the order of the tests does not change the result.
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
		// The list form id is read from the entity's cached list configuration, while the entity
		// itself is set as the bill form id.
		FormConfig formConfig = FormMetadataCache.getListFormConfig(billFormID);
		para.setFormId(formConfig.getListFormId());
		getView().showForm(para);
	}
}
