// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.hr.hbp.business.servicehelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Writes an export as a real .xlsx in the temp folder, through Apache POI. */
public class HRExportDataHelper {

    /** One header row of the captions, then a row per map; gives the file's URL. */
    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> dataList,
            List<HRExportHeadObject> headList) throws IOException {
        Path file = Files.createTempFile(fileName + "-", ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            Sheet sheet = workbook.createSheet();
            Row head = sheet.createRow(0);
            for (int column = 0; column < headList.size(); column++) {
                head.createCell(column).setCellValue(headList.get(column).getFieldName());
            }
            for (int index = 0; index < dataList.size(); index++) {
                Row row = sheet.createRow(index + 1);
                for (int column = 0; column < headList.size(); column++) {
                    Object value = dataList.get(index).get(headList.get(column).getFieldKey());
                    row.createCell(column).setCellValue(value == null ? "" : String.valueOf(value));
                }
            }
            workbook.write(out);
        }
        return file.toUri().toString();
    }
}
