package kd.fi.bd.checktools.account.check;

/**
 * The checks of the account control checker. ALL runs every check; each other constant runs the
 * single check its name gives.
 */
public enum AccountCheckType {
    ALL,
    ASST,
    HIGHER_AND_LOWER_ISLEAF,
    LONG_NUMBER_NAME,
    REPEAT,
    DEFECT_REL,
    BIZ_CHECK,
    VERSION_DATE,
    CHECK_PROP,
    CHECK_FIRST_LEVEL_ACC,
    CHECK_JOURNAL,
    CHECK_USERANGE_EXC,
    ASST_REPEAT,
    CHECK_ASSIGN,
    CHECK_USE_EXC
}
