package kd.fi.bd.business;

/**
 * Gives the implementation registered under a service interface, by its simple name or by the
 * interface itself.
 */
public class BDGLServiceFactory {

    public static Object getService(String serviceName) {
        throw new UnsupportedOperationException("service implementations are written later: " + serviceName);
    }

    public static Object getService(Class<?> serviceClass) {
        return getService(serviceClass.getSimpleName());
    }
}
