// Stand-in of the host platform's API: not part of the product.
package kd.bos.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;

/**
 * The host's open pages and what they showed. A test or the launcher opens a form here and acts
 * on the returned view.
 */
public class Host {
    static final Map<String, FormView> VIEWS = new LinkedHashMap<>();
    static final List<String> SHOWN = new ArrayList<>();
    private static int pageSeq;

    private Host() {
    }

    /**
     * Drops all data and loads the schema again, and clears every page and what it showed, the
     * locks and the request context.
     */
    public static void reset() {
        kd.bos.db.DB.reset();
        kd.bos.dlock.DLock.reset();
        clearViews();
        kd.bos.context.RequestContext.set(null);
    }

    static void clearViews() {
        VIEWS.clear();
        SHOWN.clear();
        pageSeq = 0;
    }

    /**
     * Opens a form as a new page with the given custom params.
     */
    public static FormView open(String formId, Map<String, Object> params) {
        return open(formId, null, params);
    }

    /**
     * Opens a form on the record with the given pk (null for new data).
     */
    public static FormView open(String formId, Object pk, Map<String, Object> params) {
        FormShowParameter parameter = FormView.parameterFor(formId);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        return FormView.open(parameter, pk);
    }

    /**
     * Opens the parent form, then the form as its child whose closing calls the parent back with
     * the action id; returns the child.
     */
    public static FormView openChild(String parentFormId, String formId, Map<String, Object> params, String actionId) {
        return openChild(parentFormId, null, formId, params, actionId);
    }

    /** The same, with the parent opened on its record with that pk. */
    public static FormView openChild(String parentFormId, Object parentPk, String formId, Map<String, Object> params,
            String actionId) {
        FormView parent = open(parentFormId, parentPk, null);
        FormShowParameter parameter = FormView.parameterFor(formId);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        if (actionId != null) {
            parameter.setCloseCallBack(new CloseCallBack(null, actionId));
        }
        parent.showForm(parameter);
        return parent.child();
    }

    public static FormView open(FormShowParameter parameter) {
        return FormView.open(parameter, null);
    }

    public static FormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    /**
     * Every line shown by any page, in order, each prefixed with its form id.
     */
    public static List<String> shown() {
        return SHOWN;
    }

    static synchronized String newPageId() {
        return "page" + (++pageSeq);
    }
}
