// Stand-in of the host platform's API: not part of the product.
package kd.bos.mvc;

import kd.bos.form.IFormView;

public class SessionManager {

    public static SessionManager getCurrent() {
        throw new UnsupportedOperationException("the session comes from the host");
    }

    public IFormView getViewNoPlugin(String pageId) {
        throw new UnsupportedOperationException("open views live in the host");
    }
}
