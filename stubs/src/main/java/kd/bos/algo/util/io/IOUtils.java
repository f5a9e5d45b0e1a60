// Stand-in of the host platform's API: not part of the product.
package kd.bos.algo.util.io;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // quietly: a failing close is ignored
        }
    }
}
