/*
 * Drives the parameter type edit form. The range and default fields are shown only for the combo
 * value type, both on load and whenever valuetype changes. The bizapp picker needs a chosen cloud
 * and at least one app under it, and is then narrowed to that cloud's apps whose parentid is a
 * single blank.
 */
package kd.fi.bd.formplugin.billparam;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fa.enums.BillParamValueTypeEnum;

/**
 * 描述: 业务领域参数分类编辑界面
 */
public class FaBillParamTypeEditPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        BasedataEdit appEdit = getView().getControl("bizapp");
        appEdit.addBeforeF7SelectListener(evt -> beforeF7BizAppSelect(evt));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Applies the combo-only visibility for the stored valuetype; a null type hides both
        // fields.
        setVisibleByValueType( (String) getModel().getValue("valuetype") );
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propertyName = e.getProperty().getName();
        if ("valuetype".equals(propertyName))
        {
            setVisibleByValueType( (String) e.getChangeSet()[0].getNewValue() );
        }
    }

    /**
     * 业务系统只能选择当前业务云下的顶级业务系统
     */
    private void beforeF7BizAppSelect(BeforeF7SelectEvent evt) {
        DynamicObject bizCloudObj = (DynamicObject) getModel().getValue("bizcloud");
        // Both checks cancel the picker with a tip: first when no cloud is chosen, then when the
        // existence query finds no bos_devportal_bizapp row for the cloud.
        if (bizCloudObj == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择业务云。", "FaBillParamEditPlugin_0", "fi-bd-formplugin"));
            evt.setCancel(true);
            return;
        }
        // 业务云下没有业务系统数据时取消选择
        boolean exist = QueryServiceHelper.exists("bos_devportal_bizapp", new QFilter[]{
                new QFilter("bizcloud", "=", bizCloudObj.getString("id"))});
        if (!exist) {
            getView().showTipNotification(ResManager.loadKDString("该业务云下无业务系统数据，请重新选择业务云。"
                    , "FaBillParamEditPlugin_3", "fi-bd-formplugin"));
            evt.setCancel(true);
            return;
        }

        ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
        List<QFilter> filters = param.getListFilterParameter().getQFilters();
        // Added to the picker's existing filters; the parentid filter compares with a single
        // blank.
        filters.add(new QFilter("bizcloud", "=", bizCloudObj.getString("id")));
        filters.add(new QFilter("parentid", "=", " "));
    }

    /**
     * 根据值类型设置对应的字段是否可见
     */
    private void setVisibleByValueType( String valueType ) {
        // Any type other than COMBOX, including null, hides paramrange and defaultval.
        if (BillParamValueTypeEnum.COMBOX.getType().equals(valueType))
        {
            getView().setVisible(Boolean.TRUE, "paramrange", "defaultval");
        } else
        {
            getView().setVisible(Boolean.FALSE, "paramrange", "defaultval");
        }
    }
}
