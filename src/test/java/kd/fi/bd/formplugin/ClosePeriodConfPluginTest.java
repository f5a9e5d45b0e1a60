/*
 * Checks that bd_closeperiodconf narrows its biztype picker to the forms of the app whose short
 * number is set in bizapp.
 */
package kd.fi.bd.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormView;
import kd.bos.host.HostTestSupport;

class ClosePeriodConfPluginTest {

    @Test
    void chosenAppNarrowsBusinessTypePicker() {
        HostTestSupport.reset(1001, 100);
        HostTestSupport.sql("insert into t_meta_bizapp (fid, fnumber, fsimplenumber, ftype) values"
                + " ('AGL', 'fi_gl', 'gl', '0'), ('AAR', 'fi_ar', 'ar', '0')",
                "insert into t_meta_formdesign (fid, fnumber, fbizappid) values"
                + " ('F1', 'gl_voucher', 'AGL'), ('F2', 'ar_finarbill', 'AAR'), ('F3', 'gl_cashflow', 'AGL')");
        FormView form = HostTestSupport.open("bd_closeperiodconf");
        form.set("bizapp", "ar");
        FormView picker = form.f7("biztype");
        List<Object> ids = picker.rows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        // 'ar' matches app AAR through fsimplenumber, and F2 is its only form.
        assertEquals(List.of("F2"), ids);
        picker.close();

        // An app code that matches no app no longer narrows the picker.
        form.set("bizapp", "zz");
        // All three forms of both apps are offered.
        assertEquals(3, form.f7("biztype").rows().size());
    }
}
