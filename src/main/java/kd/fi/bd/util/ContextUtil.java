/*
 * Reads the current user's id from the active request context.
 */
package kd.fi.bd.util;

import kd.bos.context.RequestContext;

/**
 * The current request's context.
 */
public class ContextUtil {
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
