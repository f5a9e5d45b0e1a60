// Stand-in of the host platform's API: not part of the product.
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {

    public static void setProgressPageId(String taskId, String pageId) {
        throw new UnsupportedOperationException("needs the host's task centre");
    }

    public static boolean isExistTask(String taskId) {
        throw new UnsupportedOperationException("needs the host's task centre");
    }

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        throw new UnsupportedOperationException("needs the host's task centre");
    }

    public static void suspend(JobFormInfo jobFormInfo, String taskId) {
        throw new UnsupportedOperationException("needs the host's task centre");
    }
}
