// Stand-in of the host platform's API: not part of the product.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new FileTempFileCache();

    protected CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    /**
     * Writes each file into its own new folder under the system temp folder and returns the
     * file's URL.
     */
    private static class FileTempFileCache implements TempFileCache {
        @Override
        public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
            try {
                Path dir = Files.createTempDirectory("kd-tempfile-");
                Path file = dir.resolve(name);
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                return file.toUri().toString();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
