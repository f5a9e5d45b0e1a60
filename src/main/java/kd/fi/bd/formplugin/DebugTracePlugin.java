/*
 * Supports a debug-trace bill: it hooks the app and form pickers, opens the app picker as
 * bos_listf7, limits the form picker to forms of the chosen app, and defaults expireddate on new
 * data. The form picker stays closed with a tip until an app is selected.
 */
package kd.fi.bd.formplugin;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class DebugTracePlugin extends AbstractBillPlugIn implements BeforeF7SelectListener, ItemClickListener {

    @Override
    public void registerListener(EventObject e) {

       // Controls missing from the layout are skipped instead of failing.
       BasedataEdit appEdit = this.getView().getControl("app");
       if (null != appEdit){
           appEdit.addBeforeF7SelectListener(this);
       }

       BasedataEdit formEdit = this.getView().getControl("form");
       if (null != formEdit){
           formEdit.addBeforeF7SelectListener(this);
       }


    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        // The field name tells which of the two hooked pickers is opening.
        String fieldKey = e.getProperty().getName();
        IDataModel model = this.getModel();
        DynamicObject app = (DynamicObject)model.getValue("app");

        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();

        switch (fieldKey) {
            case "app":
                showParameter.setFormId("bos_listf7");
                break;

            case "form":
                if (null == app){
                    this.getView().showTipNotification( ResManager.loadKDString("\u8bf7\u5148\u9009\u62e9\u5e94\u7528", "DebugTracePlugin_0", "fi-bd-formplugin"));
                    // Cancelling the event keeps the picker from opening.
                    e.setCancel(true);
                    break;
                }

                // The app primary key is cast to String and used to filter forms by bizappid.
                String appId = (String)app.getPkValue();
                QFilter qFilter = new QFilter("bizappid", "=",appId);
                showParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;

            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // 设置有效期默认值 （当前时间往后延一分钟）
        setExpiredDate();
    }

    private  void setExpiredDate(){
        IDataModel model = this.getModel();

        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so minute 60 rolls into the next hour, e.g. 10:59
        // becomes 11:00.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
        Date expiredDate = calendar.getTime();

        model.setValue("expireddate",expiredDate);

    }

}
