/*
 * Lets the user pick an application and then opens the bill parameter list for it. The application
 * picker is filtered to one fixed business cloud id and type "0". Clicking OK checks that an
 * application was chosen, then opens the fa_billparam list in a new main tab, passing the cloud id
 * and the chosen application as custom parameters.
 */
package kd.fi.bd.formplugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BillParamPlugin extends AbstractFormPlugin {

    private static final String OK_BTN = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(OK_BTN);
        BasedataEdit bizAppEdit = this.getControl("bizapp");
        bizAppEdit.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter showParameter = ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter());
            List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
            // The same cloud id is passed again on OK, so the opened list works within the cloud
            // the picker was limited to.
            qFilters.add(new QFilter("bizcloud", "=", "83bfebc8000002ac"));
            qFilters.add(new QFilter("type", "=", "0"));
        });
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (OK_BTN.equals(key)) {
            // The _id suffix reads the selected application's primary key; a blank value means
            // nothing was chosen.
            String bizAppId = (String)this.getModel().getValue("bizapp_id");
            if (StringUtils.isBlank(bizAppId)) {
                this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u5e94\u7528\uff01", "BillParamPlugin_0",
                    "fi-bd-formplugin", new Object[0]));
                // Returning here keeps the list from opening without an application.
                return;
            }
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId("fa_billparam");
            // The generic list form displays records of the bill form set on the line above.
            parameter.setFormId("bos_list");
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setCustomParam("bizcloud", "83bfebc8000002ac");
            parameter.setCustomParam("bizapp", bizAppId);
            this.getView().showForm(parameter);
        }
    }
}
