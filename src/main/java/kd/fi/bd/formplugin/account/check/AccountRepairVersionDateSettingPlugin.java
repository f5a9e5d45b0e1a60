/*
 * Form plugin that, when the version-date setting control is clicked, opens
 * bd_account_check_confirm as a modal form. It passes on the repair type and selected row ids that
 * its caller handed in, adds the start date entered on this form and adds this form's parent page
 * id. A close callback tagged account_version_date is attached, so the result of the confirm form
 * comes back to this plugin.
 */
package kd.fi.bd.formplugin.account.check;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description 维修时版本日期配置界面插件
 *
 */
public class AccountRepairVersionDateSettingPlugin extends AbstractFormPlugin {

    private static final String VERSION_DATE_SETTING = "version_date_setting";

    @Override
    public void initialize() {
        super.initialize();

        // Without registering this key, click is never raised for the setting control, so the
        // confirm form could not open.
        this.addClickListeners(new String[]{VERSION_DATE_SETTING});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        if(control.getKey().equals(VERSION_DATE_SETTING)){
            // 获取父界面传入的参数
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Map<String, Object> customParam = formShowParameter.getCustomParams();

            // The date is read at click time, so it reflects the user's latest edit of startdate
            // rather than its initial value.
            Date versionDate = this.getModel().getDataEntity().getDate("startdate");

            FormShowParameter formParameter = new FormShowParameter();
            formParameter.setFormId("bd_account_check_confirm");
            Map<String, Object> customParamMap = new HashMap<>(2);
            customParamMap.put("repair_type", customParam.get("repair_type"));   // 维修类型
            customParamMap.put("select_row_ids", customParam.get("select_row_ids")); //选中的行的id集合
            customParamMap.put("version_date", versionDate); //版本日期
            //添加父界面视图标识
            customParamMap.put("parent_view_id", this.getView().getParentView().getPageId());
            formParameter.setCustomParams(customParamMap);
            formParameter.getOpenStyle().setShowType(ShowType.Modal);
            CloseCallBack callBack = new CloseCallBack(this, "account_version_date");
            formParameter.setCloseCallBack(callBack);
            this.getView().showForm(formParameter);
        }
    }
}
