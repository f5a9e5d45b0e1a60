/*
 * Builds an in-memory streaming xlsx of repair results for download. Row 0 holds six titles, and
 * each result fills one row after it in list order. The sheet name depends on the repair type, and
 * the fifth title depends on real or trial mode. Cell values are copied from the VO as they are.
 * generateFileName gives a matching file name stamped with the server time.
 */
package kd.fi.bd.accounthealth.util;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.fi.bd.accounthealth.vo.AccountRepairResVO;
import kd.fi.bd.enums.AccountPropCategory;

/**
 * The detail workbook of a repair run: one row per result.
 */
public class SXSSFWorkbookUtils {

    public static SXSSFWorkbook fillDetailResultWorkbook(List<AccountRepairResVO> resultList, boolean isRealRepair, String repairType) {
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        // The assist-dimension type gets the versioned-change sheet name, and any other type gets
        // the plain name. Calling equals on the constant means a null repairType takes the plain
        // name instead of throwing.
        String sheetName = AccountPropCategory.ASST.getType().equals(repairType)
                ? ResManager.loadKDString("版本化修改明细", "SXSSFWorkbookUtils_0", "fi-bd-common")
                : ResManager.loadKDString("修改明细", "SXSSFWorkbookUtils_1", "fi-bd-common");
        Sheet sheet = workbook.createSheet(sheetName);
        // The title order must match cell indexes 0 to 5 in the data loop below.
        String[] titles = {
                ResManager.loadKDString("组织", "SXSSFWorkbookUtils_2", "fi-bd-common"),
                ResManager.loadKDString("科目编码", "SXSSFWorkbookUtils_3", "fi-bd-common"),
                ResManager.loadKDString("修改内容", "SXSSFWorkbookUtils_4", "fi-bd-common"),
                ResManager.loadKDString("说明", "SXSSFWorkbookUtils_5", "fi-bd-common"),
                isRealRepair ? ResManager.loadKDString("修改结果", "SXSSFWorkbookUtils_6", "fi-bd-common")
                        : ResManager.loadKDString("预计结果", "SXSSFWorkbookUtils_7", "fi-bd-common"),
                ResManager.loadKDString("版本日期", "SXSSFWorkbookUtils_8", "fi-bd-common")};
        Row title = sheet.createRow(0);
        for (int i = 0; i < titles.length; i++) {
            title.createCell(i).setCellValue(titles[i]);
        }
        // A new formatter per call, because SimpleDateFormat is not thread-safe and this method is
        // static.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Data starts under the title row, so 3 results fill rows 1 to 3.
        int rowIndex = 1;
        for (AccountRepairResVO vo : resultList) {
            Row row = sheet.createRow(rowIndex++);
            row.createCell(0).setCellValue(vo.getUseOrgName());
            row.createCell(1).setCellValue(vo.getAccNumber());
            row.createCell(2).setCellValue(vo.getRepairAccInfo());
            row.createCell(3).setCellValue(vo.getDesc());
            row.createCell(4).setCellValue(vo.getResultStatus());
            // A missing version date writes an empty cell instead of throwing.
            row.createCell(5).setCellValue(vo.getVersionDate() == null ? "" : format.format(vo.getVersionDate()));
        }
        return workbook;
    }

    /**
     * The timestamp has second precision, so two calls in the same second return the same name.
     */
    public static String generateFileName() {
        return ResManager.loadKDString("科目修改明细", "SXSSFWorkbookUtils_9", "fi-bd-common") + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss").format(TimeServiceHelper.now()) + ".xlsx";
    }
}
