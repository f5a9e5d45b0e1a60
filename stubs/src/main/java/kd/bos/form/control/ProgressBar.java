// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> progressListeners = new ArrayList<>();

    public void addProgressListener(ProgresssListener listener) {
        progressListeners.add(listener);
    }

    public List<ProgresssListener> getProgressListeners() {
        return progressListeners;
    }

    public void start() {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void stop() {
        throw new UnsupportedOperationException("needs the host view");
    }

    public void setPercent(int percent) {
        throw new UnsupportedOperationException("needs the host view");
    }
}
