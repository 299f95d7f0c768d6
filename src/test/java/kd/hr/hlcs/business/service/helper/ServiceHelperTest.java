/*
 * Checks the static and singleton helpers over labor contracts, renewal bills and their query
 * messages, and dissolution and termination bills. Each test saves rows through Rows.save, calls
 * one helper and compares what it returns, or what it stored, with the values put in. contract()
 * gives every contract a random number, so number lookups in one test cannot match a row that
 * another test saved.
 */
package kd.hr.hlcs.business.service.helper;

import static kd.hr.hlcs.business.Rows.load;
import static kd.hr.hlcs.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

class ServiceHelperTest {

    private static DynamicObject contract(DynamicObject person, String status) {
        return save("hlcs_laborcontractsource", "person", person, "status", status, "number", UUID.randomUUID().toString());
    }

    @Test
    void personFiltersJoinTheEntryFilter() {
        DynamicObject a = save("hrpi_person", "name", "A");
        DynamicObject b = save("hrpi_person", "name", "B");
        DynamicObject c = save("hrpi_person", "name", "C");
        DynamicObject contractA = contract(a, "1");
        contract(b, "-3");
        contract(c, "1");
        contract(c, "-3");
        long idA = a.getLong("id"), idB = b.getLong("id"), idC = c.getLong("id");

        Map<String, String> numbers = new HashMap<>();
        QFilter ofThree = new QFilter("person.id", "in", List.of(idA, idB, idC));
        // The ids are expected in the order A, C, B: the two persons with a status "1" contract
        // come before B. numbers is filled with the person id as text mapped to that contract's
        // number, and B gets no entry.
        assertEquals(List.of(idA, idC, idB), ContractModifyServiceHelper.addPersonRenewFilter(numbers, ofThree));
        assertEquals(contractA.getString("number"), numbers.get(idA + ""));
        assertFalse(numbers.containsKey(idB + ""));

        // With "and", only persons in the given filter that also hold a status "1" contract are
        // kept: of A and B, only A.
        assertEquals(List.of(idA), ContractModifyServiceHelper.addPersonFilter(new HashMap<>(),
                new QFilter("person.id", "in", List.of(idA, idB)), "and"));
        // With "or", B from the filter is joined by A and C, the persons with a status "1"
        // contract.
        List<Long> or = ContractModifyServiceHelper.addPersonFilter(new HashMap<>(), new QFilter("person.id", "=", idB), "or");
        assertTrue(or.containsAll(List.of(idA, idB, idC)));
        // With any other joiner, here "xor", the result is expected to hold A and C but not B, the
        // person the filter names.
        List<Long> other = ContractModifyServiceHelper.addPersonFilter(new HashMap<>(), new QFilter("person.id", "=", idB), "xor");
        assertTrue(other.containsAll(List.of(idA, idC)) && !other.contains(idB));
    }

    @Test
    void dueContractLookups() {
        DynamicObject person = save("hrpi_person", "name", "赵六");
        // One contract carries its own personname and the other has none, so the name lookup is
        // checked both ways.
        DynamicObject named = save("hlcs_laborcontractsource", "person", person, "personname", "赵六甲", "number", "DUE-1");
        DynamicObject unnamed = contract(person, "1");
        long namedId = named.getLong("id"), unnamedId = unnamed.getLong("id");

        assertEquals("DUE-1", DueContractServiceHelper.getContractById(namedId).getString("number"));
        // Both ids are found, though only one contract was given a status.
        assertEquals(2, DueContractServiceHelper.getContractByIdList(List.of(namedId, unnamedId)).length);
        assertEquals(namedId, DueContractServiceHelper.getContractByNumberList(List.of("DUE-1"))[0].getLong("id"));
        // A personname set on the contract wins; without one, the name comes from the referenced
        // person, and an unknown id gives an empty string, not null.
        assertEquals("赵六甲", DueContractServiceHelper.getPersonNameById(namedId));
        assertEquals("赵六", DueContractServiceHelper.getPersonNameById(unnamedId));
        assertEquals("", DueContractServiceHelper.getPersonNameById(-1L));
    }

    @Test
    void laborContractQueries() {
        DynamicObject person = save("hrpi_person", "name", "钱七");
        long personId = person.getLong("id");
        long active = contract(person, "1").getLong("id");
        DynamicObject invalid = contract(person, "-3");
        long invalidId = invalid.getLong("id");
        // A relation row pointing at the status "1" contract, for the lookup of contract ids by
        // relation id.
        DynamicObject rel = save("hlcs_ercontractrel", "contract", active);

        // Rows saved by other tests may also have status "-3", so only the presence of this
        // contract is checked.
        assertTrue(Arrays.stream(LaborContractServiceHelper.queryAllConstractByStatus("-3")).anyMatch(c -> c.getLong("id") == invalidId));
        DynamicObject[] byIds = LaborContractServiceHelper.queryContractByIdList(List.of(invalidId));
        byIds[0].set("status", "-2");
        // updateNewContract is expected to store the changed status and keep the number, which was
        // not touched.
        LaborContractServiceHelper.updateNewContract(byIds);
        assertEquals("-2", load("hlcs_laborcontractsource", invalidId).getString("status"));
        assertEquals(invalid.getString("number"), load("hlcs_laborcontractsource", invalidId).getString("number"));

        // The returned row holds the person reference, so the path person.id walks to the person's
        // id.
        assertEquals(personId, LaborContractServiceHelper.queryPersonById(active).getLong("person.id"));
        assertEquals(2, LaborContractServiceHelper.queryPersonByIds(new Object[]{active, invalidId}).length);
        // Of the person's two contracts, the status "1" one is expected back.
        assertEquals(active, LaborContractServiceHelper.queryIdByPersonId(personId).getLong("id"));
        assertEquals(List.of(active), LaborContractServiceHelper.getContractIdByRelId(new Object[]{rel.getLong("id")}));
        // A number with no contract, here "none", is left out of the result, not mapped to a null.
        assertEquals(List.of(invalidId), LaborContractServiceHelper.queryByContractNumber(List.of(invalid.getString("number"), "none")));
    }

    @Test
    void onboardingCard() {
        DynamicObject org = save("bos_adminorg", "name", "研发部");
        DynamicObject bill = save("hpbs_onbrdbillbase", "name", "孙八", "empnumber", "E001", "aadminorg", org, "gender", "1");

        // The onboarding bill is flattened into a map of 12 upper-case keys; the position, never
        // set on the bill, comes back as null.
        Map<String, Object> card = LaborContractServiceHelper.queryOndoardBill(bill.getLong("id"));
        assertEquals(12, card.size());
        assertEquals("研发部", card.get("ADMINORGNAME"));
        assertEquals("孙八", card.get("PERSONNAME"));
        assertEquals("E001", card.get("PERSONNUM"));
        assertNull(card.get("POSITIONNAME"));
        // An unknown bill id gives an empty map.
        assertTrue(LaborContractServiceHelper.queryOndoardBill(-1L).isEmpty());
    }

    @Test
    void renewalConsultation() {
        RenewQueryServiceHelper helper = RenewQueryServiceHelper.getInstance();
        DynamicObject person = save("hrpi_person", "name", "周九");
        long oldCon = contract(person, "1").getLong("id");
        long billId = save("hlcs_renewsinglebill", "oldcon", oldCon, "person", person).getLong("id");

        // getDynamicObject gives an empty query message row to fill; once saved, the bill-id
        // lookup must return that same row.
        DynamicObject message = helper.getDynamicObject();
        message.set("renewbill", billId);
        message.set("person", person);
        message.set("position", "工程师");
        helper.saveQueryMessage(new DynamicObject[]{message});
        DynamicObject found = helper.queryQueryMsgByRenewBillId(billId);
        assertEquals(message.getLong("id"), found.getLong("id"));
        // The result set on the found row is stored by updateMessage and read back below through
        // the list lookup.
        found.set("quiryresult", "1");
        helper.updateMessage(new DynamicObject[]{found});

        assertEquals("1", helper.queryQueryMsgByRenewBillIdList(List.<Object>of(billId))[0].getString("quiryresult"));
        assertEquals("工程师", helper.queryMobValueById(message.getLong("id")).getString("position"));
        // The renewal bill is also found through the id of the contract it renews.
        assertEquals(billId, helper.queryRenewBillByOldconIds(List.<Object>of(oldCon))[0].getLong("id"));
    }

    @Test
    void renewalBill() {
        RenewSignServiceHelper helper = RenewSignServiceHelper.getInstance();
        DynamicObject person = save("hrpi_person", "name", "吴十");
        long billId = save("hlcs_renewsinglebill", "person", person, "isbillrenew", "0", "auditstatus", "A",
                "position", "经理").getLong("id");

        // With " " as the third argument, the query result is stored but isbillrenew keeps its
        // "0"; with "1", isbillrenew becomes "1".
        helper.updateQueryResult(billId, "2", " ");
        assertEquals("2", load("hlcs_renewsinglebill", billId).getString("quiryresult"));
        assertEquals("0", load("hlcs_renewsinglebill", billId).getString("isbillrenew"));
        helper.updateQueryResult(billId, "1", "1");
        assertEquals("1", load("hlcs_renewsinglebill", billId).getString("isbillrenew"));

        assertEquals("A", helper.queryOne(billId).getString("auditstatus"));
        assertEquals("经理", helper.queryMobOne(billId).getString("position"));
        long messageId = save("hlcs_querymessage", "position", "助理").getLong("id");
        assertEquals("助理", helper.queryMobMsgOne(messageId).getString("position"));
        // Here the name lookup takes a renewal bill id and gives the name of the bill's person.
        assertEquals("吴十", RenewSignServiceHelper.getPersonNameById(billId));

        long orgId = save("bos_adminorg", "name", "续签组织").getLong("id");
        // Of the three rules for one org, only the one with status "C" and enable "1" is expected
        // back, not the "B" rule or the disabled "C" rule.
        save("hlcs_renewrule", "useorg", orgId, "status", "B", "enable", "1");
        save("hlcs_renewrule", "useorg", orgId, "status", "C", "enable", "0");
        long rule = save("hlcs_renewrule", "useorg", orgId, "status", "C", "enable", "1").getLong("id");
        assertEquals(rule, helper.queryRenewRuleByOrgId(orgId).getLong("id"));
    }

    @Test
    void dissolutionAndTerminationBills() {
        // Both bills are read back through the queryOne of their own helper singleton.
        long diss = save("hlcs_dissconsinglebill", "auditstatus", "B", "personname", "郑一", "constatus", "1").getLong("id");
        long term = save("hlcs_termconsinglebill", "auditstatus", "C", "personname", "王二", "constatus", "1").getLong("id");
        assertEquals("郑一", DissConServiceHelper.getInstance().queryOne(diss).getString("personname"));
        assertEquals("C", TermConServiceHelper.getInstance().queryOne(term).getString("auditstatus"));
    }
}
