/*
 * Checks how contract changes are submitted and put into effect, through the batch and the single
 * route. It also checks the in-progress lookup and the lock-holder lookup. Helper methods store a
 * person with an employee file, a ledger row and an active contract, and build a batch bill whose
 * rows name a contract, a field and a new value. After a submit, the tests find the new contract
 * copy through sourcecontract, and the sub-bills and modify records through their bill links. They
 * then compare these with the old contract and the ledger. The modify fields are cached once
 * before any test runs.
 */
package kd.hr.hlcs.business.modify.util;

import static kd.hr.hlcs.business.Rows.day;
import static kd.hr.hlcs.business.Rows.load;
import static kd.hr.hlcs.business.Rows.save;
import static kd.hr.hlcs.business.modify.util.ContractModifyFormTest.open;
import static kd.hr.hlcs.business.modify.util.ContractModifyFormTest.plugin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ContractModifySubmitTest {
    /**
     * Queried throughout to find the old contract rows and the copies made from them.
     */
    private final HRBaseServiceHelper contracts = new HRBaseServiceHelper("hlcs_laborcontractsource");
    private final HRBaseServiceHelper subBills = new HRBaseServiceHelper("hlcs_contractmodsinbill");
    private final HRBaseServiceHelper records = new HRBaseServiceHelper("hlcs_modifyfield");

    /** The change form opens its modify-field page and caches the fields before it submits. */
    @BeforeAll
    static void cacheModifyFields() {
        ContractModifyUtil.getModifyFieldAndCache(open("hlcs_modifyfield").getPageId(), plugin(open("hlcs_contractmodbill")));
    }

    /** A person's active contract, with the person's employee file and ledger row. */
    private static DynamicObject contractOf(String name) {
        DynamicObject person = save("hrpi_person", "name", name);
        long file = save("hers_ermanfile", "person", person, "empposrel", save("hrpi_empposorgrel")).getLong("id");
        save("hers_empcontract", "person", person, "contractnumber", "OLD");
        // The ledger starts with contract number "OLD", so a test can see it replaced by the
        // copy's number. End date 2026-12-31 and limit 3 are the values a copy should keep
        // wherever a row does not change them.
        return save("hlcs_laborcontractsource", "person", person, "ermanfileid", file, "status", "1", "number", "OLD-" + name,
                "startdate", day("2024-01-01"), "enddate", day("2026-12-31"), "limit", 3);
    }

    /** A saved batch bill with a row per (contract, field, new value) triple, as the form loads it. */
    private static DynamicObject batchBill(Object... rows) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_contractmodbill");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        bill.set("org", save("bos_adminorg", "name", "变更组织"));
        bill.set("applier", 1001L);
        bill.set("batchno", "PL-1");
        bill.set("barcode", "TM-1");
        // Arguments come in triples of contract, field key and new value; a trailing incomplete
        // triple would throw an index error.
        for (int i = 0; i < rows.length; i += 3) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("contract", rows[i]);
            row.set("person", ((DynamicObject) rows[i]).get("person"));
            // The value goes into the field named after the key plus "_modify", for example
            // "enddate_modify".
            row.set(rows[i + 1] + "_modify", rows[i + 2]);
        }
        helper.saveOne(bill);
        // The bill is queried back so that tests work on the bill as stored.
        return helper.queryOne(bill.getLong("id"));
    }

    private DynamicObject copyOf(DynamicObject contract) {
        // Finds the contract copy made from the given contract; the rollback test expects null
        // when no copy exists.
        return contracts.loadDynamicObject(new QFilter("sourcecontract", "=", contract.getLong("id")));
    }

    private DynamicObject ledgerOf(DynamicObject contract) {
        return new HRBaseServiceHelper("hers_empcontract").loadDynamicObject(new QFilter("person", "=", contract.get("person")));
    }

    private DynamicObject[] subBillsOf(DynamicObject bill) {
        return subBills.query("auditstatus", new QFilter[]{new QFilter("contractmodbill", "=", bill.getLong("id"))});
    }

    private DynamicObject[] recordsOf(DynamicObject[] subBillRows) {
        Object[] ids = Arrays.stream(subBillRows).map(row -> row.getLong("id")).toArray();
        return records.query("modsinbill,enddate,limit", new QFilter[]{new QFilter("modsinbill", "in", ids)});
    }

    private DynamicObject recordOf(DynamicObject contract) {
        // Expects exactly one sub-bill for the contract, then loads the modify record linked to
        // it.
        long subBill = subBills.queryOne("id", new QFilter("contract", "=", contract.getLong("id"))).getLong("id");
        return records.loadDynamicObject(new QFilter("modsinbill", "=", subBill));
    }

    @Test
    void batchChangeSubmitsAndEffects() {
        DynamicObject first = contractOf("甲");
        DynamicObject second = contractOf("乙");
        // The first row moves the end date into the future and the second into the past, which
        // leads to different statuses below.
        DynamicObject bill = batchBill(first, "enddate", day("2031-06-30"), second, "enddate", day("2020-06-30"));
        ContractModifyUtil.submitAndEffectBatch(bill);

        DynamicObject[] created = subBillsOf(bill);
        assertEquals(2, created.length);
        assertTrue(Arrays.stream(created).allMatch(row -> "C".equals(row.getString("auditstatus"))));
        assertEquals(2, recordsOf(created).length);
        for (DynamicObject old : new DynamicObject[]{first, second}) {
            DynamicObject stored = load("hlcs_laborcontractsource", old.getLong("id"));
            // Each old contract ends with status "-3" and newstatus "3". Each copy gets a new
            // number, sourcestate "3", a contract relation row, and the ledger now points at that
            // new number.
            assertEquals("-3", stored.getString("status"));
            assertEquals("3", stored.getString("newstatus"));
            DynamicObject copy = copyOf(old);
            assertNotEquals(old.getString("number"), copy.getString("number"));
            assertEquals("3", copy.getString("sourcestate"));
            assertTrue(new HRBaseServiceHelper("hlcs_ercontractrel").queryOne("status", new QFilter("contract", "=", copy.getLong("id"))) != null);
            assertEquals(copy.getString("number"), ledgerOf(old).getString("contractnumber"));
        }
        assertEquals(day("2031-06-30"), copyOf(first).getDate("enddate"));
        assertEquals("1", copyOf(first).getString("status"));
        assertEquals(day("2020-06-30"), copyOf(second).getDate("enddate"));
        // The copy whose end date lies in the past gets status "-3", and its person's ledger gets
        // status "2". The copy with the later date keeps status "1".
        assertEquals("-3", copyOf(second).getString("status"));
        assertEquals("2", ledgerOf(second).getString("status"));
        assertEquals(day("2031-06-30"), ledgerOf(first).getDate("enddate"));

        // Submitting the same bill again adds no sub-bills or records, so repeated submits do not
        // duplicate.
        ContractModifyUtil.submitAndEffectBatch(bill);
        assertEquals(2, subBillsOf(bill).length);
        assertEquals(2, recordsOf(subBillsOf(bill)).length);
    }

    @Test
    void batchAppliesEachRowsOwnChangedFields() {
        DynamicObject ends = contractOf("丙");
        DynamicObject lengthens = contractOf("丁");
        DynamicObject zero = contractOf("戊");
        DynamicObject bill = batchBill(ends, "enddate", day("2031-06-30"), lengthens, "limit", 5, zero, "limit", 0);
        ContractModifyUtil.submitAndEffectBatch(bill);

        // Each row changes only its own field. The contract whose end date changed keeps limit 3,
        // and the one whose limit changed keeps end date 2026-12-31.
        assertEquals(3, copyOf(ends).getInt("limit"));
        assertEquals(day("2026-12-31"), copyOf(lengthens).getDate("enddate"));
        assertEquals("1", copyOf(lengthens).getString("status"));
        assertEquals(5, copyOf(lengthens).getInt("limit"));
        // A limit of 0 leaves the old limit 3 in place.
        assertEquals(3, copyOf(zero).getInt("limit"));

        // The record stores only the changed field and leaves enddate empty.
        assertNull(recordOf(lengthens).get("enddate"));
        assertEquals(5, recordOf(lengthens).getInt("limit"));

        // The in-memory bill is edited without saving, so submitAndEffectBatch works from the
        // object it is given. The resubmit updates the existing record to 6 rather than adding a
        // fourth.
        bill.getDynamicObjectCollection("entryentity").get(1).set("limit_modify", 6);
        ContractModifyUtil.submitAndEffectBatch(bill);
        assertEquals(3, recordsOf(subBillsOf(bill)).length);
        assertEquals(6, recordOf(lengthens).getInt("limit"));

        DynamicObject added = contractOf("癸");
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("contract", added);
        row.set("person", added.get("person"));
        row.set("limit_modify", 7);
        // A row added to an already submitted bill gets its own record and copy, which makes four
        // records.
        ContractModifyUtil.submitAndEffectBatch(bill);
        assertEquals(4, recordsOf(subBillsOf(bill)).length);
        assertEquals(7, copyOf(added).getInt("limit"));
    }

    @Test
    void failureHalfWayRollsEverythingBack() {
        DynamicObject kept = contractOf("己");
        DynamicObject person = save("hrpi_person", "name", "无台账");
        // This contract's employee file has no person and no ledger row exists for it, so its row
        // makes the batch throw.
        DynamicObject noLedger = save("hlcs_laborcontractsource", "person", person, "status", "1", "number", "NL-1",
                "ermanfileid", save("hers_ermanfile").getLong("id"));
        DynamicObject bill = batchBill(kept, "enddate", day("2031-06-30"), noLedger, "enddate", day("2031-06-30"));

        // The failure comes on the second row, yet nothing from the first row stays stored. Its
        // status, sub-bill, copy and ledger number are all unchanged.
        assertThrows(RuntimeException.class, () -> ContractModifyUtil.submitAndEffectBatch(bill));
        assertEquals("1", load("hlcs_laborcontractsource", kept.getLong("id")).getString("status"));
        assertEquals(0, subBillsOf(bill).length);
        assertNull(copyOf(kept));
        assertEquals("OLD", ledgerOf(kept).getString("contractnumber"));
    }

    @Test
    void singleChangeSubmitsAndEffects() {
        DynamicObject contract = contractOf("庚");
        DynamicObject subBill = save("hlcs_contractmodsinbill", "contract", contract, "person", contract.get("person"), "auditstatus", "B");
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("modsinbill", subBill.getLong("id"));
        record.set("limit", 5);
        // The record is unsaved when passed in; the call stores it, so it has an id to load by
        // afterward.
        ContractModifyUtil.submitAndEffectSingle(subBill, record);

        assertEquals(5, load("hlcs_modifyfield", record.getLong("id")).getInt("limit"));
        DynamicObject old = load("hlcs_laborcontractsource", contract.getLong("id"));
        assertEquals("-3", old.getString("status"));
        assertEquals("3", old.getString("newstatus"));
        DynamicObject copy = copyOf(contract);
        assertEquals(5, copy.getInt("limit"));
        assertEquals("1", copy.getString("status"));
        // Only the limit changes; the copy keeps the old end date and status "1".
        assertEquals(day("2026-12-31"), copy.getDate("enddate"));
        assertEquals(copy.getString("number"), ledgerOf(contract).getString("contractnumber"));
        assertTrue(new HRBaseServiceHelper("hlcs_ercontractrel").queryOne("status", new QFilter("contract", "=", copy.getLong("id"))) != null);

        DynamicObject broken = records.generateEmptyDynamicObject();
        // A text value for modsinbill is expected to make the save report false, and the single
        // submit to throw.
        broken.set("modsinbill", "无效");
        broken.set("limit", 5);
        assertFalse(ContractModifyUtil.saveModifyField(new DynamicObject[]{broken}));
        DynamicObject other = contractOf("壬");
        DynamicObject otherBill = save("hlcs_contractmodsinbill", "contract", other, "person", other.get("person"), "auditstatus", "B");
        assertThrows(RuntimeException.class, () -> ContractModifyUtil.submitAndEffectSingle(otherBill, broken));
        // After that throw the other contract keeps status "1" and gets no copy.
        assertEquals("1", load("hlcs_laborcontractsource", other.getLong("id")).getString("status"));
        assertNull(copyOf(other));
    }

    @Test
    void changeAlreadyInProgress() {
        DynamicObject person = save("hrpi_person", "name", "辛");
        // Sub-bills with statuses "A", "C", "F" and "G" do not count as a change in progress, so
        // the lookup returns null.
        for (String status : new String[]{"A", "C", "F", "G"}) {
            save("hlcs_contractmodsinbill", "person", person, "auditstatus", status, "billno", "BG-" + status);
        }
        assertNull(ContractModifyUtil.isExistModifyRecorded(person.getLong("id") + ""));
        save("hlcs_contractmodsinbill", "person", person, "auditstatus", "B", "billno", "BG-B");
        // A sub-bill with status "B" does count, and the result text includes its bill number.
        assertTrue(ContractModifyUtil.isExistModifyRecorded(person.getLong("id") + "").contains("BG-B"));
    }

    @Test
    void lockHolder() {
        String bill = String.valueOf(save("hlcs_contractmodbill").getLong("id"));
        // With no lock held the lookup returns null.
        assertNull(ContractModifyUtil.getDataMutexLockUserId(bill, "hlcs_contractmodbill", "modify"));
        String group = MutexHelper.getMutexGroupId("hlcs_contractmodbill", "modify");
        // Takes the lock as user "2002" in the group MutexHelper gives for the form and operation,
        // which the helper then reports.
        assertTrue(DataMutex.create().require(bill, group, "hlcs_contractmodbill", "2002"));
        assertEquals("2002", ContractModifyUtil.getDataMutexLockUserId(bill, "hlcs_contractmodbill", "modify"));
    }
}
