/*
 * Checks the fa_billparamapp form. Its bizapp picker offers only type '0' apps of one business
 * cloud. btnok opens the fa_billparam list in a new tab with the chosen app and its cloud as
 * parameters, and with no app chosen it shows a tip instead.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class BillParamPluginTest {

    @Test
    void pickerListsOnlyRuntimeAppsOfTheCloudAndOkOpensTheirParameterList() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_meta_bizapp (fid, fnumber, fbizcloudid, ftype) values"
                + " ('A1', 'fa', '83bfebc8000002ac', '0'), ('A2', 'fadev', '83bfebc8000002ac', '1'), ('A3', 'gl', 'C2', '0')");
        FormView form = HostTestSupport.open("fa_billparamapp");
        form.click("btnok");
        assertTrue(HostTestSupport.showed(form, "tip: "));
        // Without an app, OK opens no child form.
        assertNull(form.child());

        FormView picker = form.f7("bizapp");
        // A2, of type '1', and A3, from another cloud, are left out.
        assertEquals(1, picker.rows().size());
        assertEquals("A1", picker.rows().get(0).getPkValue());
        picker.pick("A1");
        form.click("btnok");
        assertTrue(HostTestSupport.showed(form,
                "open: bos_list of fa_billparam MainNewTabPage {bizapp=A1, bizcloud=83bfebc8000002ac}"));
    }
}
