/*
 * Runs the onboarding-to-contract flow against rows stored through Rows.save. It first stores an
 * org, a workplace, a party A and a sign rule for that org. It then builds one map per onboarding
 * bill and passes the list to saveContractSignBill. It reads each resulting new-sign bill through
 * the returned id map and prints its number and term. Last, it stores two contracts for one person
 * and prints them as getContractByNumberList returns them.
 */
package kd.hr.hlcs.example;

import static kd.hr.hlcs.business.Rows.save;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcs.business.service.ContractBillService;
import kd.hr.hlcs.business.service.helper.DueContractServiceHelper;

/**
 * Plays the platform's part: stores, through the tests' Rows (which also sets the request
 * context), an org with a sign rule and its party A, two onboarding bills and two contracts; then
 * syncs the onboarding bills to new-sign bills and looks the contracts up.
 */
public class ContractSignExample {

    public static void main(String[] args) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

        DynamicObject org = save("bos_adminorg", "name", "华南人力中心");
        DynamicObject workPlace = save("hbss_workplace");
        DynamicObject partya = save("hbss_partya", "address", "深圳市南山区", "telephone", "0755-1234", "postcode", "518000");
        // The rule has signmode "2", limit 3 and monthlimit 6, and ContractBillServiceTest uses
        // the same rule values. There a start of 2027-01-04 is expected to end on 2030-07-03,
        // three years and six months on less a day, so the first printed term should read that
        // way.
        save("hlcs_consignrule", "createorg", org, "signmode", "2", "limit", 3, "monthlimit", 6, "partya", partya,
                "isfulltime", Boolean.TRUE);

        List<Map<String, Object>> onboarding = new ArrayList<>();
        for (String[] person : new String[][]{{"张三", "2027-01-04"}, {"李四", "2027-02-01"}}) {
            DynamicObject bill = save("hpbs_onbrdbillbase", "name", person[0], "effectdate", day.parse(person[1]));
            Map<String, Object> map = new HashMap<>();
            map.put("entrybill", bill.getLong("id"));
            map.put("org", org);
            map.put("company", org);
            map.put("workplace", workPlace);
            // The pre-entry date is read back from the stored bill rather than from the parsed
            // text. The service is expected to use it as the new-sign bill's start date.
            map.put("preentrydate", bill.getDate("effectdate"));
            onboarding.add(map);
        }
        // Keys of the returned map are the entry-bill ids put into the maps, and values are the
        // ids of the new-sign bills made for them. The loop below finds each bill through that
        // link.
        Map<Long, Long> billIds = ContractBillService.getInstance().saveContractSignBill(onboarding);
        HRBaseServiceHelper signBills = new HRBaseServiceHelper("hlcs_signbillsingle");
        for (Map<String, Object> map : onboarding) {
            // Only the three fields printed below are queried.
            DynamicObject bill = signBills.queryOne("billno,startdate,enddate", billIds.get((Long) map.get("entrybill")));
            System.out.println("new-sign bill " + bill.getString("billno") + ": " + day.format(bill.getDate("startdate"))
                    + " to " + day.format(bill.getDate("enddate")));
        }

        DynamicObject person = save("hrpi_person", "name", "王五");
        // The two contracts belong to the same person and their terms follow one another. Both are
        // found again by number below, and "person.name" reads through the person reference.
        save("hlcs_laborcontractsource", "number", "LC-0001", "person", person, "status", "1",
                "startdate", day.parse("2024-01-01"), "enddate", day.parse("2026-12-31"));
        save("hlcs_laborcontractsource", "number", "LC-0002", "person", person, "status", "1",
                "startdate", day.parse("2027-01-01"), "enddate", day.parse("2029-12-31"));
        for (DynamicObject contract : DueContractServiceHelper.getContractByNumberList(Arrays.asList("LC-0001", "LC-0002"))) {
            System.out.println("contract " + contract.getString("number") + " of " + contract.getString("person.name") + ": "
                    + day.format(contract.getDate("startdate")) + " to " + day.format(contract.getDate("enddate")));
        }
    }
}
