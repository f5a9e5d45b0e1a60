/*
 * Shows a record count for each of five base data entities on labels, and opens the matching list
 * page when a label is clicked. afterBindData queries each entity for its id column, counts the
 * rows and writes the number into a label. click maps the clicked label's key to a list form, and
 * showList opens that list in a new main tab. Clicks only arrive for the five keys that
 * registerListener registers.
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

public class FIBDIndexCreatedPlugin extends AbstractFormPlugin{
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only these five label keys raise click events, so a key added to click must also be
		// added here.
		this.addClickListeners(new String[] { "periodsum", "accounttablesum","exchangesum",
				"booksum","accountsyssum"});
	}
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The five DataSets are nested so that all of them stay open until the labels are filled,
		// and they close innermost first even if a query or label update throws. Each query passes
		// an algorithm key, the entity, the selected field and no filter or ordering.
		try (DataSet periodset = QueryServiceHelper.queryDataSet("fi.bd.index.period",
				"bd_period_type", "id", null, null)) {
			try (DataSet accounttableset=QueryServiceHelper.queryDataSet("fi.bd.index.accounttable",
					"bd_accounttable", "id", null, null)) {
				try (DataSet exratetableset=QueryServiceHelper.queryDataSet("fi.bd.index.exratetable",
						"bd_exratetable", "id", null, null)) {
					try (DataSet accsysset=QueryServiceHelper.queryDataSet("fi.bd.index.accsys",
							"bd_accountingsys", "id", null, null)) {
						try (DataSet accountbookset=QueryServiceHelper.queryDataSet("fi.bd.index.accountbook",
								"gl_accountbook", "id", null, null)) {
							// The count is boxed into an Integer only so that toString can give
							// the label text.
							Integer periodcount=periodset.count("id",false);
							Label periodsum=this.getControl("periodsum");
							periodsum.setText(periodcount.toString());
							
							Integer accounttablecount=accounttableset.count("id",false);
							Label accounttablesum=this.getControl("accounttablesum");
							accounttablesum.setText(accounttablecount.toString());
							
							Integer exratetablecount=exratetableset.count("id",false);
							Label exratetablesum=this.getControl("exchangesum");
							exratetablesum.setText(exratetablecount.toString());
							
							Integer accsyscount=accsysset.count("id",false);
							Label accsyssum=this.getControl("accountsyssum");
							accsyssum.setText(accsyscount.toString());
							
							Integer accountbookcount=accountbookset.count("id",false);
							Label accountbooksum=this.getControl("booksum");
							accountbooksum.setText(accountbookcount.toString());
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
		// Dispatch is by key prefix, so "periodsum" matches "period". A key that matches no prefix
		// opens nothing.
		if (key.startsWith("period")) {
			// The period label counts bd_period_type, but clicking it opens the
			// bd_periodoutline_tree list.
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
		// showForm needs the list form id, which is read from the entity's cached list
		// configuration; the entity itself is set as the bill form id.
		FormConfig formConfig = FormMetadataCache.getListFormConfig(billFormID);
		para.setFormId(formConfig.getListFormId());
		getView().showForm(para);
	}
}
