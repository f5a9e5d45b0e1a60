// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.host.FormView;

/**
 * Records on the host view what a control shows, so a run prints it and a test asserts it.
 */
public class HostRecorder {
    private HostRecorder() {
    }

    public static void record(IFormView view, String text) {
        if (view instanceof FormView) {
            ((FormView) view).record(text);
        }
    }
}
