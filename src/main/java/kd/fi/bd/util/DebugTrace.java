package kd.fi.bd.util;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The debug-trace switch (a trace record valid until its expiry time).
 */
public class DebugTrace {
    /**
     * On while a saved trace record (bd_debugtrace, kept by DebugTracePlugin) has not expired.
     */
    public static boolean enable() {
        return QueryServiceHelper.exists("bd_debugtrace", new QFilter("expireddate", ">", new Date()).toArray());
    }
}
