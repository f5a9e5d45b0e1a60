package kd.fi.bd.accounthealth;

/**
 * The account health check.
 */
public interface AccountCheckService {
    void check();
}
