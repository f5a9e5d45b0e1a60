package kd.fi.bd.util;

import com.alibaba.fastjson.JSON;

/**
 * Renders objects as text for debug log lines.
 */
public class DebugTraceHelper {
    /**
     * JSON of the object; its plain string form when it cannot be serialised. Never throws.
     */
    public static String toString(Object obj) {
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException e) {
            return String.valueOf(obj);
        }
    }
}
