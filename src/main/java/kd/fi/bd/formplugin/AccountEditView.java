/*
 * Holds the account edit form's view, data model and page cache and reads typed header values from
 * the model. The long getters unbox the stored value, so a null in the model raises a
 * NullPointerException. The two DataSet methods pass the use org, table, long number, level or
 * number to AccountVersionUtil to load accounts below the current one.
 */
package kd.fi.bd.formplugin;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.fi.bd.util.AccountVersionUtil;

public class AccountEditView {
    private final IFormView accountEditView;
    private final IDataModel accountEditModel;
    private final IPageCache pageCache;

    protected AccountEditView(IFormView accountEditView, IDataModel accountEditModel, IPageCache pageCache) {
        this.accountEditView = accountEditView;
        this.accountEditModel = accountEditModel;
        this.pageCache = pageCache;
    }

    protected IFormView getAccountEditView() {
        return accountEditView;
    }

    protected IDataModel getAccountEditModel() {
        return accountEditModel;
    }

    protected IPageCache getPageCache() {
        return pageCache;
    }

    protected long getMasterId() {
        return (long) getAccountEditModel().getValue("masterid");
    }

    protected long getId() {
        return (long) getAccountEditModel().getValue("id");
    }

    protected long getCreateOrgId() {
        return (long) getAccountEditModel().getValue("createorg_id");
    }

    protected long getAccountTableId() {
        return (long) getAccountEditModel().getValue("accounttable_id");
    }

    protected String getNumber() {
        return (String) getAccountEditModel().getValue("number");
    }

    /**
     * When useorg_id is 0, the "org" custom parameter of the form's show parameter is used; with
     * "100" as that parameter the result is 100, and with a blank parameter it stays 0.
     */
    protected long getUserOrgId() {
        long useOrgId = (long) getAccountEditModel().getValue("useorg_id");
        if (useOrgId == 0) {
            Object orgValue = getAccountEditView().getFormShowParameter().getCustomParam("org");
            if (StringUtils.isNotBlank(orgValue)) {
                return Long.parseLong(orgValue.toString());
            }
        }
        return useOrgId;
    }

    /**
     * The current record's long number and level select its direct sub-accounts within the same
     * table and org.
     */
    protected DataSet getAllDirectSubordinateAccounts() {
        return AccountVersionUtil.getAllDirectSubordinateAccounts(getUserOrgId(), getAccountTableId(),
                (String) getAccountEditModel().getValue("longnumber"), (Integer) getAccountEditModel().getValue("level"));
    }

    /**
     * Looks up accounts of subordinate orgs by the current account's number, not its id.
     */
    protected DataSet getAllSubordinateOrgAccounts() {
        return AccountVersionUtil.getAllSubordinateOrgAccounts(getUserOrgId(), getAccountTableId(), getNumber());
    }
}
