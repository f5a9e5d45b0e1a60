/*
 * Drives the edit form for a single business parameter record. Business cloud and business system
 * come from the parent list's page cache, using keys that FaBillParamTypeListPlugin fills. The
 * chosen parameter type's valuetype decides which of several stacked value inputs is shown. Each
 * edit in a typed input is written back into "value" as text. On load, the stored text is copied
 * into the typed input without flagging a change. The asset book and depreciation fields appear
 * only for the fixed-asset app id, and every F7 picker is narrowed to the cached cloud, the cached
 * app or the current selections.
 */
package kd.fi.bd.formplugin.billparam;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.fi.fa.enums.BillParamValueTypeEnum;

/**
 * 描述: 资产领域参数界面
 */
public class FaBillParamEditPlugin extends AbstractFormPlugin {
    /**
     * 保存按钮
     */
    private static final String BTN_SAVE = "save";
    /**
     * 固定资产业务ID
     */
    public static final String APP_ID_FA = "83bfebc800001aac";
    /**
     * 界面字段后缀“val”
     */
    public static final String FIELD_SUFFIX = "val";

    /**
     * For a new record: prefills bizcloud and bizapp from the parent list, then hides every value
     * input and shows the one for the current paramtype, applying the combo default if that type
     * is a combo.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 默认资产账薄、折旧汇总单位字段隐藏
        getView().setVisible(Boolean.FALSE, "assetbook", "depreuse");

        // Without a parent view nothing is prefilled, so bizcloud stays empty and the bizapp and
        // paramtype pickers refuse to open until the user picks a cloud.
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            getModel().setValue("bizcloud", parentView.getPageCache().get(FaBillParamTypeListPlugin.PAGE_CACHE_QUERY_BIZCLOUD_ID));
            getModel().setValue("bizapp", parentView.getPageCache().get(FaBillParamTypeListPlugin.PAGE_CACHE_QUERY_BIZAPP_ID));
        }

        // 默认参数不可见
        showValueField(true);
    }

    /**
     * For a loaded record: sets asset field visibility, ties the save button to canmodify, then
     * reveals the typed value input and copies the stored text into it.
     */
    @Override
    public void afterBindData(EventObject e) {
        DynamicObject billParamObj = getModel().getDataEntity();
        DynamicObject bizAppObj = billParamObj.getDynamicObject("bizapp");
        // Only a bizapp whose id equals APP_ID_FA shows assetbook and depreuse; propertyChanged
        // applies the same rule when bizapp is edited.
        if (bizAppObj != null && bizAppObj.getString("id").equals(APP_ID_FA)) {
            getView().setVisible(Boolean.TRUE, "assetbook", "depreuse");
        } else {
            getView().setVisible(Boolean.FALSE, "assetbook", "depreuse");
        }

        Boolean canModify = billParamObj.getBoolean("canmodify");
        getView().setVisible(canModify, BTN_SAVE);

        // The false flag keeps a combo default from overwriting the stored value. The combo items
        // must be filled before setShowValue copies "value" across, so the stored key can match an
        // item.
        showValueField(false);
        setShowValue();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit cloudEdit = getView().getControl("bizcloud");
        cloudEdit.addBeforeF7SelectListener(evt -> beforeF7BizCloudSelect(evt));

        BasedataEdit appEdit = getView().getControl("bizapp");
        appEdit.addBeforeF7SelectListener(evt -> beforeF7BizAppSelect(evt));

        BasedataEdit paramTypeEdit = getView().getControl("paramtype");
        paramTypeEdit.addBeforeF7SelectListener(evt -> beforeF7ParamTypeSelect(evt));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        if ("bizapp".equals(propertyName)) {
            // The first change-set entry holds the new bizapp, or null when it is cleared, and a
            // cleared bizapp hides the asset fields.
            DynamicObject newBizAppObj = (DynamicObject) e.getChangeSet()[0].getNewValue();
            if (newBizAppObj != null && newBizAppObj.getString("id").equals(APP_ID_FA)) {
                getView().setVisible(Boolean.TRUE, "assetbook", "depreuse");
            } else {
                getView().setVisible(Boolean.FALSE, "assetbook", "depreuse");
            }

        } else if ("paramtype".equals(propertyName)) {
            // Switches the visible value input from the old type's field to the new one.
            showValueField(e);
        } else if (propertyName.endsWith(FIELD_SUFFIX)) {
            // The typed field goes back into value, which is what is stored.
            Object typedVal = e.getChangeSet()[0].getNewValue();
            // A Date becomes zero-padded year-month-day text, any other value goes through
            // toString (longval 12 becomes "12"), and null clears "value". Because "value" itself
            // does not end in "val", this write does not re-enter this branch.
            getModel().setValue("value", typedVal instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(typedVal) : typedVal == null ? null : typedVal.toString());
        }
    }

    /**
     * 只能选择页面传递的依赖云
     */
    private void beforeF7BizCloudSelect(BeforeF7SelectEvent evt) {
        ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> filters = param.getListFilterParameter().getQFilters();

        IFormView parentView = getView().getParentView();
        // With no parent view the filter compares id with an empty string.
        String cloudId = parentView == null ? "" : parentView.getPageCache().get(FaBillParamTypeListPlugin.PAGE_CACHE_QUERY_BIZCLOUD_ID);
        filters.add(new QFilter("id", "=", cloudId));
    }

    /**
     * 只能选择页面传递的依赖业务系统
     */
    private void beforeF7BizAppSelect(BeforeF7SelectEvent evt) {
        DynamicObject bizCloudObj = (DynamicObject) getModel().getValue("bizcloud");
        if (bizCloudObj == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择业务云。", "FaBillParamEditPlugin_0", "fi-bd-formplugin"));
            evt.setCancel(true);
            return;
        }

        ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> filters = param.getListFilterParameter().getQFilters();
        IFormView parentView = getView().getParentView();
        String appId = parentView == null ? "" : parentView.getPageCache().get(FaBillParamTypeListPlugin.PAGE_CACHE_QUERY_BIZAPP_ID);
        filters.add(new QFilter("id", "=", appId));
    }

    /**
     * Refuses to open the picker until both cloud and app are chosen, checking the cloud first, so
     * only the cloud message shows when both are empty. It then lists only parameter types of that
     * cloud and app.
     */
    private void beforeF7ParamTypeSelect(BeforeF7SelectEvent evt) {
        DynamicObject bizCloudObj = (DynamicObject) getModel().getValue("bizcloud");
        DynamicObject bizAppObj = (DynamicObject) getModel().getValue("bizapp");
        if (bizCloudObj == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择业务云。", "FaBillParamEditPlugin_0", "fi-bd-formplugin"));
            evt.setCancel(true);
            return;
        } else if (bizAppObj == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择业务系统。", "FaBillParamEditPlugin_1", "fi-bd-formplugin"));
            evt.setCancel(true);
            return;
        }

        ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> filters = param.getListFilterParameter().getQFilters();
        filters.add(new QFilter("bizcloud", "=", bizCloudObj.getString("id")));
        filters.add(new QFilter("bizapp", "=", bizAppObj.getString("id")));
    }

    /**
     * 根据选择的参数分类显示对应的字段
     */
    private void showValueField(PropertyChangedArgs e) {
        // The change-set holds both the previous and the new paramtype. Both are needed because
        // the inputs share one spot and only the old one has to be hidden.
        DynamicObject oldParamType = (DynamicObject) e.getChangeSet()[0].getOldValue();
        DynamicObject newParamType = (DynamicObject) e.getChangeSet()[0].getNewValue();

        // When there was no previous type nothing is hidden here. This relies on
        // showValueField(boolean) having hidden every input when the form opened.
        if (oldParamType != null) {
            // 因字段都处于同一位置，需要隐藏未选中的参数field
            String oldShowValueField = getShowValueField(oldParamType);
            getView().setVisible(Boolean.FALSE, oldShowValueField);
        }

        if (newParamType != null) {
            String newShowValueField = getShowValueField(newParamType);
            getView().setVisible(Boolean.TRUE, newShowValueField);
            // A new combo type always gets its default applied, since the user has just picked the
            // type.
            if ("comboxval".equals(newShowValueField)) {
                setComboxItems(newParamType, true);
            }
        }
    }

    /**
     * 根据选择的参数分类显示对应的字段
     *
     * @param needSetDefVal 是否需要设置默认值
     */
    private void showValueField(boolean needSetDefVal) {
        // Hides all seven value inputs first, so exactly one is visible afterwards: the typed
        // field, or "value" when paramtype is empty or text.
        getView().setVisible(Boolean.FALSE, "value", "passwordval", "booleanval",
                "comboxval", "dateval", "longval", "decimalval");
        DynamicObject paramType = getModel().getDataEntity().getDynamicObject("paramtype");
        if (paramType != null) {
            String showValueField = getShowValueField(paramType);
            getView().setVisible(Boolean.TRUE, showValueField);
            if ("comboxval".equals(showValueField)) {
                setComboxItems(paramType, needSetDefVal);
            }
        }
    }

    /**
     * Rebuilds the combo items from paramrange and optionally selects defaultval. paramrange must
     * be a JSON object whose keys are the stored values and whose values are strings shown as
     * labels, so {"1":"Yes","0":"No"} gives two items stored as "1" and "0". An empty paramrange
     * leaves the current items untouched.
     */
    private void setComboxItems(DynamicObject paramType, boolean needSetDefVal) {
        MulComboEdit comboEdit = getControl("comboxval");
        String newValRangeJsonStr = paramType.getString("paramrange");
        String defaultVal = paramType.getString("defaultval");
        if (StringUtils.isNotEmpty(newValRangeJsonStr)) {
            JSONObject jsonObject = JSONObject.parseObject(newValRangeJsonStr);
            List<ComboItem> comboItems = new ArrayList<>(jsonObject.size());
            for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                comboItems.add(new ComboItem(new LocaleString((String) entry.getValue()), entry.getKey()));
            }
            comboEdit.setComboItems(comboItems);
        }
        // Skipped on load (needSetDefVal false) so the saved choice is not replaced by the type's
        // default.
        if (needSetDefVal && StringUtils.isNotEmpty(defaultVal)) {
            getModel().setValue("comboxval", defaultVal);
        }
    }

    /**
     * 设置目标字段的值
     */
    private void setShowValue() {
        // With no paramtype the target is "value" itself, so the copy writes "value" onto itself.
        DynamicObject paramType = getModel().getDataEntity().getDynamicObject("paramtype");
        String showValueField = getShowValueField(paramType);

        // 设置目标字段的值
        getModel().setValue(showValueField, getModel().getValue("value"));

        //对该字段数据变更状态进行处理
        DynamicProperty showValueProperty = getModel().getDataEntityType().getProperty(showValueField);
        // Clears the business-changed flag for the typed field, so filling it from storage does
        // not count as a user edit of the record.
        getModel().getDataEntity().getDataEntityState().setBizChanged(showValueProperty.getOrdinal(), Boolean.FALSE);
    }

    /**
     * 返回目标字段
     */
    private String getShowValueField(DynamicObject paramTypeObj) {
        // Any non-empty valuetype other than TEXT maps to its own name plus "val", so a type
        // string "date" would give "dateval". An empty or TEXT type falls back to the plain
        // "value" field.
        String valueField = "value";

        if (paramTypeObj != null) {
            String valueType = paramTypeObj.getString("valuetype");
            // 该类型有自动目标字段名称，例如下拉：comboxval、日期：dateval、密码：passwordval
            if (StringUtils.isNotEmpty(valueType) && !BillParamValueTypeEnum.TEXT.getType().equals(valueType)) {
                valueField = valueType + FIELD_SUFFIX;
            }
        }
        return valueField;
    }

}
