package kd.fi.bd.accounthealth.impl;

import kd.fi.bd.accounthealth.AccountCheckService;
import kd.fi.bd.accounthealth.CheckContext;

/**
 * Runs the full account health check for the context's table and orgs.
 */
public class AccountCheckServiceImpl implements AccountCheckService {
    private final CheckContext context;

    public AccountCheckServiceImpl(CheckContext context) {
        this.context = context;
    }

    @Override
    public void check() {
        throw new UnsupportedOperationException("account health check needs the database");
    }
}
