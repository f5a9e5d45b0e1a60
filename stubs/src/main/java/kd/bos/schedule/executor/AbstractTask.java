// Stand-in of the host platform's API: not part of the product.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/**
 * Base of the schedule tasks. The scheduler reads what a task feeds back.
 */
public abstract class AbstractTask {

    private String taskId;
    private int progress;
    private String progressDesc;
    private Map<String, Object> customData;
    private boolean stopped;

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void feedbackProgress(int progress, String desc, Map<String, Object> data) {
        this.progress = progress;
        this.progressDesc = desc;
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        this.customData = data;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getProgress() {
        return progress;
    }

    public String getProgressDesc() {
        return progressDesc;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public boolean isStop() {
        return stopped;
    }

    public void stop() {
        this.stopped = true;
    }
}
