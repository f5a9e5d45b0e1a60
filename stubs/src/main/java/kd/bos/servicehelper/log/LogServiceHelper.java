// Stand-in of the host platform's API: not part of the product.
package kd.bos.servicehelper.log;

import java.util.List;

import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {

    public static void addBatchLog(List<AppLogInfo> logInfos) {
        throw new UnsupportedOperationException("needs the log table");
    }
}
