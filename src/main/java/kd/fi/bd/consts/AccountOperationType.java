package kd.fi.bd.consts;

/**
 * Kinds of account operation recorded in the account operation log.
 */
public enum AccountOperationType {
    UNASSIGN,
    VERSION_ADD_ASSIST
}
