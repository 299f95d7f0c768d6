/*
 * Checks how ContractBillService turns onboarding data into new-sign bills and discards them. Each
 * test stores an org with a sign rule (or none) and builds onboarding maps, then calls
 * saveContractSignBill. It reads the bills back by id or by entry bill to compare header fields,
 * party A details and the computed term. The sync helper re-runs the service for one map and
 * expects exactly one bill per entry bill, so a repeated sync must update rather than add.
 */
package kd.hr.hlcs.business.service;

import static kd.hr.hlcs.business.Rows.day;
import static kd.hr.hlcs.business.Rows.load;
import static kd.hr.hlcs.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ContractBillServiceTest {
    private final ContractBillService service = ContractBillService.getInstance();
    private final HRBaseServiceHelper bills = new HRBaseServiceHelper("hlcs_signbillsingle");

    /** An org whose sign rule has the given fields. */
    private static DynamicObject orgWithRule(Object... ruleFields) {
        DynamicObject org = save("bos_adminorg", "name", "组织");
        // The rule is tied to the org through createorg, ahead of the caller's field/value pairs.
        List<Object> fields = new ArrayList<>(List.of("createorg", org));
        fields.addAll(Arrays.asList(ruleFields));
        save("hlcs_consignrule", fields.toArray());
        return org;
    }

    /** An onboarding bill's data as the onboarding side hands it in. */
    private static Map<String, Object> onboarding(DynamicObject org, String preEntryDate) {
        Map<String, Object> map = new HashMap<>();
        map.put("entrybill", save("hpbs_onbrdbillbase", "name", "新员工").getLong("id"));
        map.put("org", org);
        map.put("company", org);
        map.put("workplace", save("hbss_workplace"));
        map.put("preentrydate", day(preEntryDate));
        return map;
    }

    private DynamicObject sync(Map<String, Object> map) {
        service.saveContractSignBill(List.of(map));
        // A second bill for the same entry bill would fail the count check here.
        DynamicObject[] found = bills.loadDynamicObjectArray(new QFilter[]{new QFilter("entrybill", "=", map.get("entrybill"))});
        assertEquals(1, found.length);
        return found[0];
    }

    @Test
    void syncsOnboardingToNewSignBills() {
        DynamicObject leader = save("hrpi_person", "name", "甲方负责人");
        DynamicObject partya = save("hbss_partya", "partyunitleader", leader, "address", "科技园1号", "telephone", "0755-1",
                "postcode", "518000", "fax", "0755-2");
        DynamicObject limitType = save("hbss_limittype");
        DynamicObject org = orgWithRule("signmode", "2", "limit", 3, "monthlimit", 6, "limittype", limitType, "partya", partya,
                "isfulltime", true, "isconfidence", false, "isintellectual", true, "isprotocol", false);
        Map<String, Object> first = onboarding(org, "2027-01-04");
        Map<String, Object> second = onboarding(org, "2027-02-01");

        Map<Long, Long> ids = service.saveContractSignBill(List.of(first, second));
        assertEquals(2, ids.size());
        DynamicObject bill = load("hlcs_signbillsingle", ids.get((Long) first.get("entrybill")));
        DynamicObject other = load("hlcs_signbillsingle", ids.get((Long) second.get("entrybill")));
        assertEquals(first.get("entrybill"), bill.getLong("entrybill"));
        assertNotEquals(bill.getString("billno"), other.getString("billno"));
        assertNotEquals(bill.getString("barcode"), other.getString("barcode"));
        // 1001 is the user id that Rows sets on the request context when it loads.
        assertEquals(1001L, bill.getLong("applier"));
        assertEquals(1001L, bill.getLong("filliner"));
        assertNotNull(bill.getDate("applydate"));
        assertNotNull(bill.getDate("fillindate"));
        assertEquals(day("2027-01-04"), bill.getDate("startdate"));
        assertEquals("A", bill.getString("auditstatus"));
        assertEquals("A", bill.getString("billstatus"));
        assertEquals("0", bill.getString("signstatus"));
        assertEquals("/images/pc/emotion/default_person_82_82.png", bill.getString("headsculpture"));
        assertEquals(limitType.getLong("id"), bill.getLong("limittype"));
        assertEquals(Boolean.TRUE, bill.get("isintellectual"));
        assertEquals(partya.getLong("id"), bill.getLong("partya"));
        assertEquals(leader.getLong("id"), bill.getLong("partyunitleader"));
        assertEquals("科技园1号", bill.getString("address"));
        assertEquals("0755-2", bill.getString("fax"));
        assertEquals(3, bill.getInt("limit"));
        // The expected ends fit start plus limit years plus monthlimit months, less a day. For
        // example 2027-01-04 gives 2030-07-03, and 2027-02-01 gives 2030-07-31.
        assertEquals(day("2030-07-03"), bill.getDate("enddate"));
        assertEquals(day("2030-07-31"), other.getDate("enddate"));

        first.put("preentrydate", day("2027-03-01"));
        // An entry bill that already has a bill yields an empty id map, yet the sync below finds
        // its dates updated. The new start of 2027-03-01 leads to an end of 2030-08-31.
        assertTrue(service.saveContractSignBill(List.of(first)).isEmpty());
        bill = sync(first);
        assertEquals(day("2027-03-01"), bill.getDate("startdate"));
        assertEquals(day("2030-08-31"), bill.getDate("enddate"));
        assertTrue(service.saveContractSignBill(List.of()).isEmpty());
    }

    @Test
    void signRuleBranches() {
        // Signmode "1" ends the term on the rule's month and day after limit years, so 2027 plus 2
        // gives 2029-12-31.
        DynamicObject byYears = sync(onboarding(orgWithRule("signmode", "1", "limit", 2, "endmonth", "12", "endday", "31"), "2027-01-04"));
        assertEquals(day("2029-12-31"), byYears.getDate("enddate"));
        assertEquals(2, byYears.getInt("limit"));
        // A bare id in partya, not a stored party A row, leaves the bill's party A as 0.
        assertEquals(0L, sync(onboarding(orgWithRule("signmode", "2", "limit", 3, "partya", 987654L), "2027-01-04")).getLong("partya"));

        long openEnded = save("hbss_limittype").getLong("id");
        // For each of these two fixed limit-type ids, the limit and end date handed in are
        // dropped. The freshly stored limit type below keeps the given end date.
        for (long limitType : new long[]{1020L, 1030L}) {
            Map<String, Object> map = onboarding(orgWithRule("signmode", "0", "limittype", limitType), "2027-01-04");
            map.put("limit", 5);
            map.put("enddate", day("2030-01-01"));
            DynamicObject bill = sync(map);
            assertNull(bill.get("limit"));
            assertNull(bill.get("enddate"));
        }
        Map<String, Object> kept = onboarding(orgWithRule("signmode", "0", "limittype", openEnded), "2027-01-04");
        kept.put("enddate", day("2030-01-01"));
        assertEquals(day("2030-01-01"), sync(kept).getDate("enddate"));

        // Removing any one of workplace, company or org leaves the bill with no sign rule and no
        // end date.
        for (String missing : new String[]{"workplace", "company", "org"}) {
            Map<String, Object> map = onboarding(orgWithRule("signmode", "2", "limit", 3), "2027-01-04");
            map.remove(missing);
            DynamicObject bill = sync(map);
            assertEquals(0L, bill.getLong("signrule"));
            assertNull(bill.get("enddate"));
        }
    }

    @Test
    void onboardingTakesHrbuWhileTheBillIsPending() {
        DynamicObject hrbu = orgWithRule("signmode", "2", "limit", 1);
        DynamicObject org = orgWithRule("signmode", "2", "limit", 5);
        Map<String, Object> map = onboarding(org, "2027-01-04");
        map.put("hrbu", hrbu);
        map.put("isentry", true);
        // While the bill is pending, an entry with an hrbu takes the hrbu as org and uses its
        // one-year rule, so 2027-01-04 ends on 2028-01-03.
        DynamicObject bill = sync(map);
        assertEquals(hrbu.getLong("id"), bill.getLong("org"));
        assertEquals(day("2028-01-03"), bill.getDate("enddate"));

        bill.set("signstatus", "1");
        bills.updateOne(bill);
        // Once signstatus is "1", a re-sync goes back to the org and its five-year rule, which
        // ends on 2032-01-03.
        bill = sync(map);
        assertEquals(org.getLong("id"), bill.getLong("org"));
        assertEquals(day("2032-01-03"), bill.getDate("enddate"));
    }

    @Test
    void discardsNewSignBills() {
        DynamicObject org = save("bos_adminorg", "name", "无规则组织");
        Map<String, Object> discarded = onboarding(org, "2027-01-04");
        Map<String, Object> kept = onboarding(org, "2027-01-04");
        // The org has no sign rule, yet bills are still made for both entries.
        service.saveContractSignBill(List.of(discarded, kept));

        service.discardContractSignBill(List.of((Long) discarded.get("entrybill")));
        // The re-sync does not restore the discarded bill: it keeps auditstatus "F" and billstatus
        // "C", while the other bill stays "A".
        DynamicObject bill = sync(discarded);
        assertEquals("F", bill.getString("auditstatus"));
        assertEquals("C", bill.getString("billstatus"));
        assertEquals("A", sync(kept).getString("auditstatus"));
    }
}
