package kd.fi.bd.enums;

/**
 * Execution state of one health log entry.
 */
public enum ExeState {
    SUCCESS("success"),
    FAIL("fail"),
    SKIP("skip");

    private final String value;

    ExeState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
