/*
 * Guards the "updatevoucher" list operation. Before the operation runs, it reads the selected
 * organization and account table from the list's control filters. It then checks that the
 * organization is a leaf in the default structure of view 10, hands both ids to the operation as
 * option variables, and takes a fast-mode distributed lock keyed on the pair. The lock sits in a
 * field shared by the before and after hooks, so afterDoOperation closes the lock that the last
 * beforeDoOperation created.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountVersionListForUpdateVoucher extends AbstractTreeListPlugin {
    /**
     * Set only when an updatevoucher request reaches the locking step, and closed in
     * afterDoOperation.
     */
    private DLock lock;

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operateInfo = (FormOperate) args.getSource();
        String key = operateInfo.getOperateKey();

        if ("updatevoucher".equals(key)) {
            // Only the first id of each list is used below.
            List<Long> orgIds = getCustomFilterIds(getView(), "useorg.id");
            List<Long> accountTableIds = getCustomFilterIds(getView(), "accounttable.id");
            // Null means the list has no control filters; empty means nothing was selected or only
            // blank values were.
            if (orgIds == null || orgIds.size() == 0 || accountTableIds == null || accountTableIds.size() == 0) {
                getView().showErrorNotification(ResManager.loadKDString("请先选择组织和科目表。", "AccountVersionListForUpdateVoucher_0", "fi-bd-formplugin", new Object[0]));
                return;
            }

            // Looks up the first organization's node in structure view 10 under the default view;
            // isleaf false means the organization still has children.
            DynamicObject orgStruct = QueryServiceHelper.queryOne("bos_org_structure", "isleaf", new QFilter[]{new QFilter("org", "=", orgIds.get(0)), new QFilter("view", "=", 10L), new QFilter("view.isdefault", "=", true)});
            if (!orgStruct.getBoolean("isleaf")) {
                getView().showErrorNotification(ResManager.loadKDString("请选择明细组织", "", "fi-bd-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

            // The ids travel as strings, so the operation reads them back from these option
            // variables.
            operateInfo.getOption().setVariableValue("useorg", String.valueOf(orgIds.get(0)));
            operateInfo.getOption().setVariableValue("accounttable", String.valueOf(accountTableIds.get(0)));

            //加锁，避免同一个组织+科目表同时重算
            String lockKey = "fi/bd/updatevoucher/" + orgIds.get(0) + "/" + accountTableIds.get(0);
            // The two ids are joined with a separator. For example, org 12 and table 345 give
            // "fi/bd/updatevoucher/12/345". The lock is held until the operation has run.
            lock = DLock.create(lockKey).fastMode();
            // tryLock returns at once instead of waiting, so a second request for the same pair is
            // cancelled while the first still holds the lock.
            if (!lock.tryLock()) {
                getView().showErrorNotification(ResManager.loadKDString("当前 组织+科目表 正在进行更新凭证，请稍后再试。", "AccountVersionListForUpdateVoucher_1", "fi-bd-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Runs after every operation, not only updatevoucher, so the field may still be null here.
        if (lock != null) {
            lock.close();
        }
    }

    /**
     * Parses each non-blank filter value as a Long, so the values "12" and "" give [12]. It
     * returns null when the view has no control filters. The view must be an IListView, or the
     * cast throws ClassCastException.
     */
    public static List<Long> getCustomFilterIds(IFormView view, String fieldName) {
        IListView listView = (IListView)view;
        ControlFilters filters = listView.getControlFilters();
        if (filters == null) {
            return null;
        } else {
            List<Object> result = filters.getFilter(fieldName);
            List<Long> ids = new ArrayList<>(result.size());

            for (Object value : result) {
                if (!"".equals(value.toString())) {
                    ids.add(Long.valueOf(value.toString()));
                }
            }

            return ids;
        }
    }
}
