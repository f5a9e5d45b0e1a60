package kd.fi.bd.formplugin.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Decides whether the list filters pin a single use org; if so, gives that org id and the other filters.
 * The use org is pinned by one plain filter on "useorg.id" ("=" one id, or "in" a single id).
 */
public class AccountQueryOptimizer {
    private static final String USE_ORG = "useorg.id";

    private final List<QFilter> qFilters;
    private boolean matched;
    private String orgIdStr;
    private final List<QFilter> otherQFilters = new ArrayList<>();

    public AccountQueryOptimizer(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public void check() {
        matched = false;
        orgIdStr = null;
        otherQFilters.clear();
        if (qFilters == null) {
            return;
        }
        int useOrgFilters = 0;
        for (QFilter filter : qFilters) {
            if (filter != null && USE_ORG.equals(filter.getProperty())) {
                useOrgFilters++;
                if (filter.getNests().isEmpty()) {
                    orgIdStr = singleOrgId(filter);
                }
            } else if (filter != null) {
                otherQFilters.add(filter);
            }
        }
        matched = useOrgFilters == 1 && orgIdStr != null;
        if (!matched) {
            orgIdStr = null;
            otherQFilters.clear();
        }
    }

    private static String singleOrgId(QFilter filter) {
        Object value = filter.getValue();
        String cp = filter.getCP();
        if ("in".equalsIgnoreCase(cp)) {
            List<Object> values = new ArrayList<>();
            if (value instanceof Object[]) {
                for (Object v : (Object[]) value) {
                    values.add(v);
                }
            } else if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            }
            if (values.size() != 1) {
                return null;
            }
            value = values.get(0);
        } else if (!"=".equals(cp)) {
            return null;
        }
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        // The id is pasted into SQL text by the caller, so only a plain number is accepted.
        return text.matches("\\d+") ? String.valueOf(Long.parseLong(text)) : null;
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
