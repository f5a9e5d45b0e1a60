/*
 * Dialog that, when "btn_confirm" is clicked, returns the "date" field value to the parent form
 * and closes itself.
 */
package kd.fi.bd.formplugin;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AccountEnableTimePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("btn_confirm");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control) evt.getSource();
        String key = ctlSource.getKey();
        if ("btn_confirm".equals(key)) {
            // The value is passed on as read, so an empty field returns null to the parent.
            Date date = (Date) this.getModel().getValue("date");
            this.getView().returnDataToParent(date);
            this.getView().close();
        }
    }
}
