// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.schedule;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {

    public static String dispatch(JobInfo jobInfo) {
        throw new UnsupportedOperationException("needs the scheduler");
    }

    public static TaskInfo queryTask(String taskId) {
        throw new UnsupportedOperationException("needs the scheduler");
    }

    public static void stopTask(String taskId) {
        throw new UnsupportedOperationException("needs the scheduler");
    }
}
