package kd.fi.bd.formplugin.bdctrl.dataset;

/**
 * The per-account record of an assignment group (AssignAcctGroup.mastermap, keyed by account id).
 */
public class AccountData {
}
