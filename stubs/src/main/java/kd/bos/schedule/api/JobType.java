// Stand-in of the host platform's API: not part of the product.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
