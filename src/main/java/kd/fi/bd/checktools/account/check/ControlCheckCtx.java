package kd.fi.bd.checktools.account.check;

import java.util.Set;

import kd.bos.form.IFormView;

/**
 * One run of the account control checker: the calling view, the account table, the check type and
 * the selected orgs (null when the repair parameter is off).
 */
public class ControlCheckCtx {
    private final IFormView view;
    private final Long accountTableId;
    private final AccountCheckType type;
    private final Set<Long> orgIds;

    public ControlCheckCtx(IFormView view, Long accountTableId, AccountCheckType type, Set<Long> orgIds) {
        this.view = view;
        this.accountTableId = accountTableId;
        this.type = type;
        this.orgIds = orgIds;
    }

    public IFormView getView() {
        return view;
    }

    public Long getAccountTableId() {
        return accountTableId;
    }

    public AccountCheckType getType() {
        return type;
    }

    public Set<Long> getOrgIds() {
        return orgIds;
    }
}
