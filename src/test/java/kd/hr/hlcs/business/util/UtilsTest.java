/*
 * Checks the ContractCommonUtils date helpers and HLCSCommonUtils.existProperty on a few fixed
 * inputs.
 */
package kd.hr.hlcs.business.util;

import static kd.hr.hlcs.business.Rows.day;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class UtilsTest {

    @Test
    void endDateFromYearLimit() {
        // The end date takes the start year plus the year limit, with month and day from the given
        // strings: 2021 + 3 gives 2024-06-30, and a limit of 0 stays in 2021. A negative limit or
        // an empty month gives null.
        assertEquals(day("2024-06-30"), ContractCommonUtils.caculateEndDate(day("2021-03-15"), 3, "06", "30"));
        assertEquals(day("2021-06-30"), ContractCommonUtils.caculateEndDate(day("2021-03-15"), 0, "06", "30"));
        assertNull(ContractCommonUtils.caculateEndDate(day("2021-03-15"), -1, "06", "30"));
        assertNull(ContractCommonUtils.caculateEndDate(day("2021-03-15"), 3, "", "30"));
        // Month and day are padded to two digits, so "3" and "7" give "03-07"; a null day gives
        // null.
        assertEquals("03-07", ContractCommonUtils.getDateStr("3", "7"));
        assertEquals("12-31", ContractCommonUtils.getDateStr("12", "31"));
        assertNull(ContractCommonUtils.getDateStr("3", null));
    }

    @Test
    void propertyProbe() {
        var contract = new HRBaseServiceHelper("hlcs_laborcontractsource").generateEmptyDynamicObject();
        // The check goes by the entity's fields: the contract type has enddate but not
        // enddate_modify, and a null object gives false.
        assertTrue(HLCSCommonUtils.existProperty(contract, "enddate"));
        assertFalse(HLCSCommonUtils.existProperty(contract, "enddate_modify"));
        assertFalse(HLCSCommonUtils.existProperty(null, "enddate"));
    }
}
