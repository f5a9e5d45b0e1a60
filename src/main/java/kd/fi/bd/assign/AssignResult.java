package kd.fi.bd.assign;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The outcome of an assign or unassign: its type and its messages.
 */
public class AssignResult {
    public enum ResultType {
        success, failed
    }

    private final ResultType resultType;
    private final Collection<String> msgs;

    public AssignResult(ResultType resultType, Collection<String> msgs) {
        this.resultType = resultType;
        this.msgs = msgs == null ? new ArrayList<>() : msgs;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public Collection<String> getMsgs() {
        return msgs;
    }
}
