package kd.fi.bd.checktools.account.check;

/**
 * Runs the checks of a ControlCheckCtx and reports through the view's page cache.
 */
public class CheckHandle {
    private final ControlCheckCtx ctx;

    public CheckHandle(ControlCheckCtx ctx) {
        this.ctx = ctx;
    }

    public void handle() {
        throw new UnsupportedOperationException("account control check needs the database");
    }
}
