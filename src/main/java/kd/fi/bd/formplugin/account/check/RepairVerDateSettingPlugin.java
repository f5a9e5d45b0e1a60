package kd.fi.bd.formplugin.account.check;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.bd.util.AccountVersionUtil;

/**
 * @ClassName: RepairVerDateSettingPlugin
 * @Description: 版本日期设置界面
 */
public class RepairVerDateSettingPlugin extends AbstractFormPlugin {

    private static final String KEY_BTNOK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_BTNOK);
        // Caches the start date as text under the page id ("null" before afterCreateNewData has set it).
        this.getPageCache().put(this.getPageCache().getPageId(),String.valueOf(this.getModel().getDataEntity().getDate("startdate")));
    }

    /**
     * 新增单据，字段赋值
     *
     * */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel dataModel = this.getModel();
        // Wrapping the default in beginInit/endInit sets it as initialization rather than as a
        // user edit.
        dataModel.beginInit();
        //启用年度日期
        dataModel.setValue("startdate", AccountVersionUtil.getStartDate());
        dataModel.endInit();
    }

}
