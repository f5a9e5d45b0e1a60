/*
 * Adds or removes one assist accounting item, chosen in the "assgrp" field, on the accounts whose
 * ids the opener passes as the custom parameter "ids". Adding writes straight to the database on
 * the "gl" route. It batch-inserts an entry row into t_bd_accountasstactitem and sets fisassist on
 * t_bd_account for each account that lacks the item. Removing edits the loaded check-item entries
 * in memory, renumbers their seq, and saves the accounts through SaveServiceHelper. Both buttons
 * show a "success" tip only when ids is non-empty and an item is chosen.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AddAssgrpsPlugin extends AbstractFormPlugin {
    /**
     * Do something when listeners are registered.
     * 在这里登记事件侦听器
     *
     * @param event Event
     */
    @Override
    public void registerListener(final EventObject event) {
        super.registerListener(event);
        // These two keys are the only ones handled in click.
        this.addClickListeners("addass", "deleteass");
    }


    /**
     * @param evt a event object about click on canvas
     */
    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control ctlSource = (Control)evt.getSource();

        final String key = ctlSource.getKey();
        // The account ids come from the show parameter set by whoever opened this form.
        final List<Object> ids = this.getView().getFormShowParameter().getCustomParam("ids");
        final DynamicObject assgrp = (DynamicObject)this.getModel().getValue("assgrp");
        switch (key) {
            case "addass": {
                if (ids.size() > 0 && assgrp != null) {
                    final long assgrpId = assgrp.getLong("id");
                    // Loading as bd_accountview gives each account its checkitementry rows, which
                    // hold the asstactitem reference used to detect the item.
                    final DynamicObject[] accts = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("bd_accountview"));
                    final List<Object[]> paramList = new ArrayList<Object[]>(accts.length);
                    final List<Object[]> upparamList = new ArrayList<Object[]>(accts.length);
                    // Only the entry id, item id, seq and account id vary; fisrequire '0',
                    // fisdetail '1' and fenaccheck '0' are fixed for every inserted row.
                    final String sql = "insert into t_bd_accountasstactitem (fentryid,fasstactitemid,fseq,fisrequire,fisdetail,fid,fenaccheck) values(?,?,?,'0','1',?,'0')";
                    final String updateSql = "update t_bd_account set fisassist='1' where fid=?";
                    // One id is reserved per loaded account and picked by position i. An account
                    // that is skipped leaves its id unused.
                    final long[] entryIds = DB.genLongIds("t_bd_accountasstactitem", accts.length);
                    for (int i = 0; i < accts.length; ++i) {
                        final DynamicObject acct = accts[i];
                        final Object[] obj = new Object[4];
                        final DynamicObjectCollection entry = acct.getDynamicObjectCollection("checkitementry");
                        // An account that already carries this item gets no new row, so the item
                        // is never added twice.
                        boolean continueFlag = false;
                        for (final DynamicObject row : entry) {
                            final DynamicObject item = row.getDynamicObject("asstactitem");
                            if (item != null && assgrpId == item.getLong("id")) {
                                continueFlag = true;
                                break;
                            }
                        }
                        if (continueFlag) {
                            continue;
                        }
                        obj[0] = entryIds[i];
                        obj[1] = assgrpId;
                        // The new row is appended after the existing ones: with 2 entries it gets
                        // seq 3.
                        obj[2] = entry.size() + 1;
                        obj[3] = acct.getLong("id");
                        final Object[] upObj = {acct.getLong("id")};
                        paramList.add(obj);
                        upparamList.add(upObj);
                    }
                    // The inserts run before the flag updates. If every account already had the
                    // item, both parameter lists are empty.
                    DB.executeBatch(DBRoute.of("gl"), sql, paramList);
                    // Marks as assisted only the accounts that received a new row.
                    DB.executeBatch(DBRoute.of("gl"), updateSql, upparamList);
                    this.getView().showTipNotification("success");
                    break;
                } else {
                    break;
                }
            }
            case "deleteass": {
                if (ids.size() > 0 && assgrp != null) {
                    final long assgrpId = assgrp.getLong("id");
                    final DynamicObject[] accts = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("bd_accountview"));
                    for (final DynamicObject acct : accts) {
                        final DynamicObjectCollection entry = acct.getDynamicObjectCollection("checkitementry");
                        // An explicit iterator is used so matching rows can be removed while the
                        // loop walks the collection.
                        final Iterator<DynamicObject> it = entry.iterator();
                        boolean flag = false;
                        while (it.hasNext()) {
                            final DynamicObject row = it.next();
                            final DynamicObject item = row.getDynamicObject("asstactitem");
                            if (item != null) {
                                final long itemId = item.getLong("id");
                                if (itemId == assgrpId) {
                                    flag = true;
                                    it.remove();
                                }
                            }
                            // Once the item is found, each later row's seq drops by one to close
                            // the gap. For example, seqs 1, 2, 3 with the match at 2 leave the old
                            // third row at seq 2.
                            if (flag) {
                                final long seq = row.getLong("seq");
                                row.set("seq", seq - 1L);
                            }
                        }
                    }
                    // Every loaded account is saved, including those that never had the item.
                    SaveServiceHelper.save(accts);
                    this.getView().showTipNotification("success");
                    break;
                } else {
                    break;
                }
            }
        }
    }
}
