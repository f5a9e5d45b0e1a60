// Stand-in of the host platform's API: not part of the product.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("%s");

    private BosErrorCode() {
    }
}
