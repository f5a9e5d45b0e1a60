// Stand-in of the host platform's API: not part of the product.
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {
    /**
     * Stores the stream as a file kept for the given seconds and returns its URL.
     */
    String saveAsUrl(String name, InputStream in, int timeoutSeconds);
}
