package kd.fi.bd.util;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Workbook files for download.
 */
public class POIUtils {
    public static String getDownloadUrl(Workbook workbook, String fileName) {
        throw new UnsupportedOperationException("temp file cache needs the host");
    }
}
