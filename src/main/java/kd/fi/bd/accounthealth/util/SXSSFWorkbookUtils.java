package kd.fi.bd.accounthealth.util;

import java.util.List;

import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.fi.bd.accounthealth.vo.AccountRepairResVO;

/**
 * The detail workbook of a repair run.
 */
public class SXSSFWorkbookUtils {

    public static SXSSFWorkbook fillDetailResultWorkbook(List<AccountRepairResVO> resultList, boolean isRealRepair, String repairType) {
        throw new UnsupportedOperationException("repair detail workbook is written later");
    }

    public static String generateFileName() {
        throw new UnsupportedOperationException("repair detail file name is written later");
    }
}
