package kd.fi.bd.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.cache.CacheFactory;

/**
 * Workbook files for download.
 */
public class POIUtils {
    /** How long the temporary file is kept, in seconds. */
    private static final int TIMEOUT = 7200;

    /**
     * Stores the workbook in the temporary file cache and returns the file's URL.
     */
    public static String getDownloadUrl(Workbook workbook, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            workbook.write(out);
            workbook.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (workbook instanceof SXSSFWorkbook) {
                ((SXSSFWorkbook) workbook).dispose();
            }
        }
        return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, new ByteArrayInputStream(out.toByteArray()), TIMEOUT);
    }
}
