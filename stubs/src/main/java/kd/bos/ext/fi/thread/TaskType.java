// Stand-in of the host platform's API: not part of the product.
package kd.bos.ext.fi.thread;

public enum TaskType {
    FIBD_ACCOUNT_ADDING_ASSIST_TASK,
    FIBD_ACCOUNT_ASSIST_VERSION_CONTROL_CHECK_ASYNC,
    FIBD_ACCOUNT_UNASSIGN_ASYNC_TASK,
    GL_REPORT_EXPORT_ALL_BACKGROUND_MONITOR
}
