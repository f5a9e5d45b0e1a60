/*
 * Holds one task's outcome: a status, a data payload and a message, plus an optional failure
 * message, message code and schedule sequence. The succeed and failed factories build the two
 * common cases. Of the factories, only failed fills failedMsg. The remaining fields stay null or
 * zero until their setters are called.
 */
package kd.fi.bd.util;

/**
 * The result of one task: its status, its data and its messages.
 */
public class TaskExecutionResult<T> {
    /**
     * fast_failed and skip have no factory; a result gets them through the constructor or
     * setStatus, and toString prints the lower-case constant names.
     */
    public enum Status {
        success, failed, fast_failed, skip
    }

    private Status status;
    private T data;
    private String msg;
    private String failedMsg;
    private String msgCode;
    /**
     * Stays 0 unless setScheduleSeq assigns it.
     */
    private int scheduleSeq;

    public TaskExecutionResult(Status status, T data, String msg) {
        this.status = status;
        this.data = data;
        this.msg = msg;
    }

    public static <T> TaskExecutionResult<T> succeed(T data, String msg) {
        return new TaskExecutionResult<>(Status.success, data, msg);
    }

    /**
     * The message is stored both as msg and as failedMsg, so the two getters return the same text
     * until setFailedMsg replaces it.
     */
    public static <T> TaskExecutionResult<T> failed(T data, String msg) {
        TaskExecutionResult<T> result = new TaskExecutionResult<>(Status.failed, data, msg);
        result.setFailedMsg(msg);
        return result;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public int getScheduleSeq() {
        return scheduleSeq;
    }

    public void setScheduleSeq(int scheduleSeq) {
        this.scheduleSeq = scheduleSeq;
    }

    @Override
    public String toString() {
        return "TaskExecutionResult{status=" + status + ", data=" + data + ", msg=" + msg + ", failedMsg=" + failedMsg
                + ", msgCode=" + msgCode + ", scheduleSeq=" + scheduleSeq + "}";
    }
}
