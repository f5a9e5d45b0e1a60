package kd.fi.bd.assign.unassign;

import kd.bos.form.IFormView;

/**
 * Removes the assignment of each (use org, account number) in the context.
 */
public class UnAssignHandle {
    private final UnAssignCtx ctx;
    private final IFormView view;

    public UnAssignHandle(UnAssignCtx ctx, IFormView view) {
        this.ctx = ctx;
        this.view = view;
    }

    public void handle() {
        throw new UnsupportedOperationException("unassign needs the database");
    }
}
