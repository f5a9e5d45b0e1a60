// Stand-in of the host platform's API: not part of the product.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    /**
     * The message is the error code's message formatted with the args; with no args, the cause's
     * message.
     */
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args == null || args.length == 0 ? cause.getMessage() : String.format(errorCode.getMessage(), args), cause);
    }
}
