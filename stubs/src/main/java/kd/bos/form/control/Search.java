// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        enterListeners.clear();
    }

    /**
     * The user presses enter in the search box: each entry of searchFields holds "fieldName" and
     * "value" lists; null means the box was cleared.
     */
    public void userSearch(List<Map<String, Object>> searchFields) {
        for (SearchEnterListener listener : new ArrayList<>(enterListeners)) {
            listener.search(new SearchEnterEvent(this, searchFields));
        }
    }
}
