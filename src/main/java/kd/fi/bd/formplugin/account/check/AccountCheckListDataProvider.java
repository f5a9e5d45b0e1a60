/*
 * List data provider that adds two derived text columns to account check rows: the currencies of
 * each row's account and the names of its assist check items. setListFields makes sure the grid
 * requests both columns. getData adds matching properties to the row type, runs one bd_accountview
 * query per column for all accounts on the page, and joins each account's names with a backslash
 * in structureField.
 */
package kd.fi.bd.formplugin.account.check;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountCheckListDataProvider extends ListDataProvider {

	private static final String CURRENCY_HELP = "currencyhelp";
	private static final String CHECKITEM_HELP = "checkitemhelp";

	public void setListFields(List<ListField> listFields) {
		super.setListFields(listFields);
		// Both columns are appended only when the caller's list lacks them, so calling this again
		// does not add duplicates.
		List<String> keys = listFields.stream().map(ListField::getFieldName).collect(Collectors.toList());
		if (!keys.contains(CURRENCY_HELP)) {
			ListField listField = new ListField(CURRENCY_HELP);
			listField.setFieldName(CURRENCY_HELP);
			listFields.add(listField);
		}
		if (!keys.contains(CHECKITEM_HELP)) {
			ListField listField = new ListField(CHECKITEM_HELP);
			listField.setFieldName(CHECKITEM_HELP);
			listFields.add(listField);
		}

	}

	public DynamicObjectCollection getData(int start, int limit) {
		DynamicObjectCollection dyos = super.getData(start, limit);
		Map<Long, DynamicObject> accountsMap = new HashMap(32);
		MainEntityType dataEntityType = (MainEntityType) dyos.getDynamicObjectType();
		if (!dyos.isEmpty()) {
			// The properties are added to the first row's type; each fill step below runs only if
			// findProperty locates its column on the collection's type.
			DataEntityPropertyCollection properties = dyos.get(0).getDynamicObjectType().getProperties();
			boolean needAddCurrencyhelp = true;
			boolean needAddCheckitemhelp = true;
			if (properties.stream().anyMatch((iDataEntityProperty) -> {
				return "currencyhelp".equals(iDataEntityProperty.getName());
			})) {
				needAddCurrencyhelp = false;
			}
			if (properties.stream().anyMatch((iDataEntityProperty) -> {
				return "checkitemhelp".equals(iDataEntityProperty.getName());
			})) {
				needAddCheckitemhelp = false;
			}
			if (needAddCurrencyhelp) {
				properties.add(new DynamicSimpleProperty("currencyhelp", String.class, null));
			}
			if (needAddCheckitemhelp) {
				properties.add(new DynamicSimpleProperty("checkitemhelp", String.class, null));
			}
		}
		Iterator<DynamicObject> iterator = dyos.iterator();
		while (iterator.hasNext()) {
			DynamicObject dyo = iterator.next();
			// The map is used only for its key set in the query filter; if two rows share an
			// account only one is kept, but the fill loops walk every row, so each row still gets
			// its text.
			accountsMap.put(dyo.getLong("accountid_Id"), dyo);
		}
		// An empty page returns at once and runs no query.
		if (accountsMap.isEmpty()) {
			return dyos;
		}
		QFilter idf = new QFilter("id", "in", accountsMap.keySet());
		if (dataEntityType.findProperty("currencyhelp") != null) {
			Map<Long, List<String>> currencyMap = new HashMap(8);
			try (DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountview",
							"id,acctcurrency,currencyentry.currency currencyid,currencyentry.currency.name currname",
							new QFilter[] {idf}, "currencyentry.seq")) {
				while (dt.hasNext()) {
					Row row = dt.next();
					long id = row.getLong("id");
					String acctcurrency = row.getString("acctcurrency");
					// Every account returned by the query gets an entry, even one with no usable
					// currency, and its empty list later leaves the field unset.
					List<String> currs = currencyMap.computeIfAbsent(id, (k) -> {
						return new ArrayList();
					});
					if (acctcurrency != null) {
						// For designated currencies each entry name is listed in entry sequence
						// order, and a blank name becomes a single space so it still takes a slot;
						// entries "A", blank, "B" give "A\ \B".
						if ("descurrency".equals(acctcurrency)) {
							String currname = row.getString("currname");
							if (StringUtils.isEmpty(currname)) {
								currs.add(" ");
							} else {
								currs.add(currname);
							}
						} else if ("allcurrency".equals(acctcurrency) && currs.isEmpty()) {
							currs.add(ResManager.loadKDString("所有币种", "AccountTreeList_6", "fi-bd-formplugin"));
						}
					}
				}
			}
			iterator = dyos.iterator();
			while (iterator.hasNext()) {
				DynamicObject dyo = iterator.next();
				long id = dyo.getLong("accountid_Id");
				List<String> currs = currencyMap.get(id);
				// Accounts missing from the query result keep the field unset.
				if(currs!=null) {
					this.structureField(currs, dyo, "currencyhelp");
				}
			}
		}
		if (dataEntityType.findProperty("checkitemhelp") != null) {
			Map<Long, List<String>> asstactyMap = new HashMap(8);
			try (DataSet dt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accountview", "id,checkitementry.asstactitem.name asstname", new QFilter[] { idf }, "checkitementry.seq")) {
				while (dt.hasNext()) {
					Row row = dt.next();
					long id = row.getLong("id");
					String asstname = row.getString("asstname");
					List<String> assgrps = asstactyMap.computeIfAbsent(id, (k) -> {
						return new ArrayList();
					});
					// Null or empty item names are skipped, so an account with no named check
					// items ends with an empty list and no text.
					if (asstname != null && !asstname.isEmpty()) {
						assgrps.add(asstname);
					}
				}
			}
			iterator = dyos.iterator();
			while (iterator.hasNext()) {
				DynamicObject dyo = iterator.next();
				long id = dyo.getLong("accountid_Id");
				List<String> assgrps = asstactyMap.get(id);
				if(assgrps!=null) {
					this.structureField(assgrps, dyo, "checkitemhelp");
				}
			}
		}
		return dyos;
	}

	/**
	 * An empty list leaves the field untouched rather than writing an empty string.
	 */
	protected void structureField(List<String> assgrps, DynamicObject acct, String fieldName) {
		if (!assgrps.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			Iterator<String> iterator = assgrps.iterator();
			while (iterator.hasNext()) {
				String name = iterator.next();
				if (sb.length() != 0) {
					// The char literal is a single backslash; names "A" and "B" become "A\B".
					sb.append('\\');
				}
				sb.append(name);
			}
			acct.set(fieldName, sb.toString());
		}
	}
}
