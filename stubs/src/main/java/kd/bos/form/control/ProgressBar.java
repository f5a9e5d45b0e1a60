// Stand-in of the host platform's API: not part of the product.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {
    private final List<ProgresssListener> progressListeners = new ArrayList<>();
    private int percent;

    public void addProgressListener(ProgresssListener listener) {
        progressListeners.add(listener);
    }

    public List<ProgresssListener> getProgressListeners() {
        return progressListeners;
    }

    @Override
    public void clearListeners() {
        super.clearListeners();
        progressListeners.clear();
    }

    /**
     * Only records a line; unlike the platform, it never calls the registered progress listeners.
     */
    public void start() {
        record("progress " + getKey() + ": start");
    }

    public void stop() {
        record("progress " + getKey() + ": stop");
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
        record("progress " + getKey() + ": " + percent + "%");
    }
}
