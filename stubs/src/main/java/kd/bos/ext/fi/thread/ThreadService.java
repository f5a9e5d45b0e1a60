// Stand-in of the host platform's API: not part of the product.
package kd.bos.ext.fi.thread;

/**
 * Runs background work; the stand-in runs it at once on the calling thread.
 */
public class ThreadService {

    public static void execute(Runnable task, TaskType taskType) {
        task.run();
    }
}
