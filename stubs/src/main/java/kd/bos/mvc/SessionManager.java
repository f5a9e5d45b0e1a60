// Stand-in of the host platform's API: not part of the product.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import kd.bos.host.Host;

/**
 * The session's open pages, as the host keeps them.
 */
public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open page of that id (null when it is not open). */
    public IFormView getViewNoPlugin(String pageId) {
        return Host.view(pageId);
    }
}
