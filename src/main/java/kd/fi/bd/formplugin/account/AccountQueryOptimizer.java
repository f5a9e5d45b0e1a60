package kd.fi.bd.formplugin.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Decides whether the list filters pin a single use org; if so, gives that org id and the other filters.
 */
public class AccountQueryOptimizer {
    private final List<QFilter> qFilters;
    private boolean matched;
    private String orgIdStr;
    private final List<QFilter> otherQFilters = new ArrayList<>();

    public AccountQueryOptimizer(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void check() {
        throw new UnsupportedOperationException("use-org filter shape not defined yet");
    }

    public boolean isMatched() {
        return matched;
    }

    public String getOrgIdStr() {
        return orgIdStr;
    }

    public Collection<QFilter> getOtherQFilters() {
        return otherQFilters;
    }
}
