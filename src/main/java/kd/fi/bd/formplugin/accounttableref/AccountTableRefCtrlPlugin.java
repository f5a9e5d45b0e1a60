/*
 * Checks for account table reference records before they are assigned to, or unassigned from,
 * organizations. Assignment checking makes two passes over the requested records and returns, per
 * record id, a map from refused organization id to a reason. The first pass refuses an
 * organization that already sees a record with the same old and new account tables. The second
 * pass refuses organizations that sit below any organization with an enable record for that
 * reference. Unassignment checking keeps only the record and organization pairs for which an
 * enable record exists at that organization, matched through the record's master id.
 */
package kd.fi.bd.formplugin.accounttableref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.AbstractBaseDataCtrlPlugin;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.bd.util.QFBuilder;

/**
 * 内部科目表对照信息插件。
 */
public class AccountTableRefCtrlPlugin extends AbstractBaseDataCtrlPlugin {
    /**
     * 分配前检查。<br/>
     * 检查逻辑1：待分配组织是否已有相同的<b>[oldacttable,newacttable]</b>对照关系。<br/>
     * 检查逻辑2：待分配组织的上级组织是否已启用该对照关系。
     *
     * @param dataIDs 要操作的数据id。
     * @param orgIDs  要操作的组织id。
     * @return 数据id对应的不可分配组织id及原因。
     */
    public Map<Long, Map<Long, String>> assignCheckWithDetail(List<Long> dataIDs, List<Long> orgIDs) {
        // All requested records are read in one query, then reused by both passes.
        DynamicObjectCollection accountTableRefs = QueryServiceHelper.query(
                "bd_accounttableref",
                String.join(",", "id", "oldacttable",
                        "newacttable", "isentrychange"),
                new QFilter("id", "in", dataIDs).toArray());
        Map<Long, Map<Long, String>> orgUnAssignDetails = new HashMap<>(orgIDs.size());
        // One builder is reused and cleared before each condition set.
        QFBuilder qfBuilder = new QFBuilder();
        for (Long orgId : orgIDs) {
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter(
                    "bd_accounttableref", orgId);
            for (DynamicObject accountTableRef : accountTableRefs) {
                qfBuilder.clear();
                qfBuilder.add("oldacttable", "=",
                        accountTableRef.getLong("oldacttable"));
                qfBuilder.add("newacttable", "=",
                        accountTableRef.getLong("newacttable"));
                qfBuilder.add(baseDataFilter);
                // The filter does not exclude the checked record's own id, so a record already
                // visible to that organization also matches.
                if (QueryServiceHelper.exists("bd_accounttableref", qfBuilder.toArray())) {
                    // The inner map for a record is created on its first refusal.
                    orgUnAssignDetails.compute(accountTableRef.getLong("id"), (k, v) -> {
                        if (Objects.isNull(v)) {
                            v = new HashMap<>(10);
                        }
                        v.put(orgId,
                                ResManager.loadKDString("待分配组织已经有相同的新旧科目表对照关系。",
                                        "AccountTableRefCtrlPlugin_0", "fi-bd-formplugin", new Object[0]));
                        return v;
                    });
                }
            }
        }

        for (DynamicObject accountTableRef : accountTableRefs) {
            qfBuilder.clear();
            qfBuilder.add("accountref", "=",
                    accountTableRef.getLong("id"));
            Map<Object, DynamicObject> enabledOrgDOs = BusinessDataServiceHelper.loadFromCache(
                    "bd_accttabref_record",
                    "org",
                    qfBuilder.toArray());
            // Organizations that already have an enable record for this reference.
            List<Long> enabledOrgIds = enabledOrgDOs.values().stream()
                    .map(x -> x.getLong("org_id"))
                    .collect(Collectors.toList());
            List<Long> allSubordinateOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs("10", enabledOrgIds, false);
            // For example, with an enable record at org A, and B below A being assigned along with
            // an unrelated C, only B is kept and refused.
            allSubordinateOrgs.retainAll(orgIDs);
            if (!allSubordinateOrgs.isEmpty()) {
                orgUnAssignDetails.compute(accountTableRef.getLong("id"), (k, v) -> {
                    if (Objects.isNull(v)) {
                        v = new HashMap<>(10);
                    }
                    for (long subOrgId : allSubordinateOrgs) {
                        // When an organization was refused in the first pass too, this reason
                        // replaces the earlier one.
                        v.put(subOrgId,
                                ResManager.loadKDString("上级组织的科目表版本化已启用。",
                                        "AccountTableRefCtrlPlugin_1", "fi-bd-formplugin", new Object[0]));
                    }
                    return v;
                });
            }
        }
        return orgUnAssignDetails;
    }

    /**
     * 取消分配检查，只保留在对应组织已有启用记录的数据。
     *
     * @param unAssignDatas 要取消分配的数据及组织。
     * @return 对应组织已有启用记录的数据。
     */
    public List<Long[]> unAssignCheck(List<Long[]> unAssignDatas) {
        // Each entry is read as [data id, organization id].
        List<Long> ids = unAssignDatas.stream().map(x -> x[0]).collect(Collectors.toList());
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("id", "in", ids);
        Map<Long, Long> masterIds = QueryServiceHelper.query(
                "bd_accounttableref",
                String.join(",", "id", "masterid"), qfBuilder.toArray())
                .stream().collect(Collectors.toMap(x -> x.getLong("id"),
                        x -> x.getLong("masterid")));
        List<Long[]> result = new ArrayList<>(unAssignDatas.size());
        for (Long[] unAssignData : unAssignDatas) {
            qfBuilder.clear();
            long dataId = unAssignData[0];
            // A data id missing from the query result falls back to master id 0.
            long masterId = masterIds.get(dataId) == null ? 0 : masterIds.get(dataId);
            // Matching on master id lets an enable record on any record sharing that master count.
            qfBuilder.add(String.join(".",
                            "accountref", "masterid"),
                    "=", masterId);
            qfBuilder.add("org", "=", unAssignData[1]);
            if (QueryServiceHelper.exists("bd_accttabref_record", qfBuilder.toArray())) {
                result.add(unAssignData);
            }
        }
        return result;
    }

    /**
     * 沿用父类的修改处理。
     *
     * @param dataInfo 数据信息。
     * @return 父类的处理结果。
     */
    @Override
    public boolean handleModify(DynamicObject dataInfo) {
        return super.handleModify(dataInfo);
    }
}
