/*
 * Narrows the account-table list to what the current user may see. When the user lacks permission
 * on every organization, setFilter adds an "id in" filter built by setCustomerFilter. That filter
 * keeps tables whose org is a permitted organization or any ancestor of one. Ancestors are found
 * by getAllParentOrgs, which calls getDirectOrgIds once per level of structure view 10 until no
 * parent remains.
 */
package kd.fi.bd.formplugin;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.bd.util.BDUtil;
import kd.fi.bd.util.ContextUtil;

/**
 * 会计科目表列表
 */
public class AccounttableList extends AbstractListPlugin {
    /**
     * 侦听setFilter事件，再此事件中过滤科目表数据。
     *
     * @param event the event object
     */
    @Override
    public void setFilter(final SetFilterEvent event) {
        // The base filters are built first, and the permission filter is only appended to them.
        super.setFilter(event);
        final QFilter customerFilter = setCustomerFilter();
        if (null != customerFilter) {
            event.getQFilters().add(customerFilter);
        }
    }

    private QFilter setCustomerFilter() {
        // Asks which organizations the current user holds this permission item on for the
        // bd_accounttable entity in app "fibd".
        final HasPermOrgResult permOrgResult = PermissionServiceHelper.getAllPermOrgs(ContextUtil.getUserId(), "fibd", "bd_accounttable", "47150e89000000ac");
        // With permission on all organizations, or with an empty permitted list, the method
        // returns null and the list stays unfiltered.
        if (!permOrgResult.hasAllOrgPerm()) {
            final List<Long> orgIds = permOrgResult.getHasPermOrgs();
            if (!orgIds.isEmpty()) {
                final Set<Long> ids = new HashSet<>();
                // Passing true keeps the permitted organizations themselves in the set, beside all
                // their ancestors.
                final Set<Long> allParentOrgIds = getAllParentOrgs(orgIds, true);
                final DataSet tableSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accounttable",
                        "id", new QFilter("org", "in", allParentOrgIds).toArray(), null);
                try {
                    while (tableSet.hasNext()) {
                        final Row row = tableSet.next();
                        ids.add(row.getLong("id"));
                    }
                } finally {
                    if (tableSet != null) {
                        tableSet.close();
                    }
                }
                return new QFilter("id", "in", ids);
            }
        }
        return null;
    }

    /**
     * Returns the distinct parent ids of the given organizations in view 10. A parent of 0 marks a
     * root and is dropped, and an empty input returns an empty set without querying.
     */
    private Set<Long> getDirectOrgIds(final Collection<Long> orgIds) {
        final Set<Long> result = new HashSet<>();
        if (orgIds.isEmpty()) {
            return result;
        }
        final QFilter viewFilter = new QFilter("view", "=", 10);
        final QFilter orgFilter = new QFilter("org", "in", orgIds);
        final DataSet dt = QueryServiceHelper.queryDataSet(BDUtil.class.getName(), "bos_org_structure", "org,parent",
                new QFilter[]{viewFilter, orgFilter}, null);
        try {
            Row row = null;
            while (dt.hasNext()) {
                row = dt.next();
                final long parentId = row.getLong("parent");
                if (parentId != 0L) {
                    result.add(parentId);
                }
            }
        } finally {
            if (dt != null) {
                dt.close();
            }
        }

        return result;
    }

    private Set<Long> getAllParentOrgs(final Collection<Long> orgIds, final boolean containSelf) {
        final Set<Long> allParentOrgs;
        if (containSelf) {
            allParentOrgs = new HashSet<Long>(orgIds);
        } else {
            allParentOrgs = new HashSet<Long>();
        }
        Set<Long> directOrg;
        // Each pass climbs one level and feeds the parents found into the next query. For example,
        // if org 5 has parent 3, 3 has parent 1, and 1 has parent 0, the passes yield {3}, then
        // {1}, then {}, and the result with self is {5,3,1}.
        for (directOrg = this.getDirectOrgIds(orgIds); !directOrg.isEmpty(); directOrg = this.getDirectOrgIds(directOrg)) {
            allParentOrgs.addAll(directOrg);
        }
        return allParentOrgs;
    }
}
