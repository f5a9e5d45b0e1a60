/*
 * Maps each registered service name to a constructor of its implementation, and each lookup, by
 * name or by interface, builds a fresh instance.
 */
package kd.fi.bd.business;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.fi.bd.business.service.AccountAssignServiceImpl;
import kd.fi.bd.business.service.accounthealth.AccountHealthLogServiceImpl;

/**
 * Gives the implementation registered under a service interface, by its simple name or by the
 * interface itself.
 */
public class BDGLServiceFactory {
    /**
     * Keys are simple interface names; filled once in the static block and only read afterwards.
     */
    private static final Map<String, Supplier<Object>> SERVICES = new HashMap<>();

    static {
        SERVICES.put("IAccountAssignService", AccountAssignServiceImpl::new);
        SERVICES.put("AccountHealthLogService", AccountHealthLogServiceImpl::new);
    }

    public static Object getService(String serviceName) {
        Supplier<Object> service = SERVICES.get(serviceName);
        if (service == null) {
            // An unregistered name fails here instead of returning null.
            throw new IllegalArgumentException("no service registered under " + serviceName);
        }
        return service.get();
    }

    public static Object getService(Class<?> serviceClass) {
        // Only the simple name is used, so any interface named AccountHealthLogService, whatever
        // its package, maps to the same entry.
        return getService(serviceClass.getSimpleName());
    }
}
