/*
 * Disables fields on the account edit form based on the accounts already below the current one. It
 * reads two data sets from AccountEditView, subordinate-org accounts and direct sub-accounts,
 * passes every row through enableHandel to gather field keys, and disables them all with one
 * setEnable call. A field is disabled as soon as any single row meets its condition.
 */
package kd.fi.bd.formplugin;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

/**
 * @description 科目编辑页面 属性管理类
 */
public class AccountEditAttributeManager {

    /**
     * The constructor is protected, so instances are created only from this package or subclasses.
     */
    protected AccountEditAttributeManager() {
    }

    /**
     * Fields disabled when any row has the flag set.
     */
    private static final String[] BOOLEAN_ATTRIBUTE_FIELDS_1 = {"ismanual", "isallowca"};
    /**
     * Fields disabled when any row has the flag cleared.
     */
    private static final String[] BOOLEAN_ATTRIBUTE_FIELDS_2 = {"acnotice", "ischangecurrency", "isjournal"};

    /**
     * 若已启用业务组织科目或者下级科目,以下属性不可编辑： 借贷方向控制、勾选数量、数量单位、数量单位组、是否账页勾选、是否手工录入勾选、是否核算项目勾选、 是否外币科目、是否日记账。
     */
    protected void enableManageBySubOrgOrSubAccount(AccountEditView accountEditView) {
        Set<String> fieldDisabledSet = new HashSet<>();
        DataSet allDirectSubordinateOrgAccounts = accountEditView.getAllSubordinateOrgAccounts();
        if (Objects.nonNull(allDirectSubordinateOrgAccounts)) {
            for (Row row : allDirectSubordinateOrgAccounts) {
                enableHandel(row, fieldDisabledSet);
            }
        }
        DataSet allDirectSubordinateAccounts = accountEditView.getAllDirectSubordinateAccounts();
        if (Objects.nonNull(allDirectSubordinateAccounts)) {
            for (Row row : allDirectSubordinateAccounts) {
                enableHandel(row, fieldDisabledSet);
            }
        }
        // The view is only touched when at least one row disabled something.
        if (!fieldDisabledSet.isEmpty()) {
            accountEditView.getAccountEditView().setEnable(false, fieldDisabledSet.toArray(new String[0]));
        }
    }

    private void enableHandel(Row row, Set<String> fieldDisabledSet) {
        for (String field : BOOLEAN_ATTRIBUTE_FIELDS_1) {
            if (row.getBoolean(field)) {
                fieldDisabledSet.add(field);
            }
        }
        // 借贷控制为无控制
        String dcControl = row.getString("accrualdirection");
        if ("nocontrol".equals(dcControl)) {
            fieldDisabledSet.add("accrualdirection");
        }
        // When a row lacks quantity accounting, the quantity flag and both unit fields are locked
        // together.
        if (!row.getBoolean("isqty")) {
            // 数量核算未开启
            fieldDisabledSet.add("isqty");
            fieldDisabledSet.add("measureunit");
            fieldDisabledSet.add("measureunitgroup");
        }
        for (String field : BOOLEAN_ATTRIBUTE_FIELDS_2) {
            if (!row.getBoolean(field)) {
                fieldDisabledSet.add(field);
            }
        }
        String currencyType = row.getString("acctcurrency");
        // Currency options narrow with the row's setting: "allcurrency" locks both other choices,
        // "descurrency" locks only "nocurrency".
        if ("allcurrency".equals(currencyType)) {
            fieldDisabledSet.add("nocurrency");
            fieldDisabledSet.add("descurrency");
        } else if ("descurrency".equals(currencyType)) {
            fieldDisabledSet.add("nocurrency");
        }
    }
}
