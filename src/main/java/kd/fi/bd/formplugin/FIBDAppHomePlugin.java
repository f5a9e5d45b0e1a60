/*
 * Form plugin that overrides afterCreateNewData with an empty body and defines nothing else.
 */
package kd.fi.bd.formplugin;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class FIBDAppHomePlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
    }
}
