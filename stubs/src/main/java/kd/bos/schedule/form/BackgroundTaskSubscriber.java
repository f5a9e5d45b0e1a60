// Stand-in of the host platform's API: not part of the product.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;

/**
 * Watches a task that runs in the background for the task centre.
 */
public class BackgroundTaskSubscriber implements Runnable {

    private final RequestContext requestContext;
    private final JobFormInfo jobFormInfo;
    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext requestContext, JobFormInfo jobFormInfo, String taskId) {
        this.requestContext = requestContext;
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("needs the host's task centre");
    }
}
