/*
 * Date helpers for contract terms: one builds an end date from a start date's year plus a number
 * of years and a given month and day, the other joins a month and day into a zero-padded "MM-dd"
 * string.
 */
package kd.hr.hlcs.business.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class ContractCommonUtils {

    private static final Log logger = LogFactory.getLog(ContractCommonUtils.class);

    /**
     * Only the start year is used; for example, start 2021-03-15, limit 3, month "12" and day "31"
     * give "2024-12-31". Null start, negative limit, or empty month or day return null, and an
     * unparsable string is logged and also yields null.
     */
    public static Date caculateEndDate(Date startDate, int limit, String endMonth, String endDay) {
        Date endDate = null;
        if (startDate == null || limit < 0 || HRStringUtils.isEmpty(endMonth) || HRStringUtils.isEmpty(endDay)) {
            return null;
        }

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        String startDateStr = sd.format(startDate);
        // The "yyyy" pattern gives four digits for these years, so the first four characters are
        // the year.
        String startDateYear = startDateStr.substring(0, 4);
        Integer endDateYear = Integer.parseInt(startDateYear) + limit;
        String endDateStr = endDateYear.toString() + "-" + endMonth + "-" + endDay;
        try {
            endDate = sd.parse(endDateStr);
        } catch (ParseException e) {
            logger.error("date parse error");
        }

        return endDate;
    }

    public static String getDateStr(String month, String day) {
        String dateStr = null;
        if (HRStringUtils.isEmpty(month) || HRStringUtils.isEmpty(day)) {
            return null;
        }
        // Single digits are padded, so "3" and "5" become "03-05"; longer input is left unchanged.
        month = month.length() < 2 ? "0" + month : month;
        day = day.length() < 2 ? "0" + day : day;
        dateStr = month + "-" + day;
        return dateStr;
    }
}
