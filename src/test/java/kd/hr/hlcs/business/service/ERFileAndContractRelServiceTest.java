/*
 * Exercises ERFileAndContractRelService against rows it saves through the Rows helpers. Signing
 * and changing contracts must update or create the hlcs_ercontractrel rows tied to an employment
 * file, and getERFileRel must pick one file per person. Each test builds its own rows, calls the
 * service from getInstance, then reloads rows or reads the returned map to check the values
 * stored. fileType saves file types that differ only by the isprimary flag and the labrelstatusprd
 * value, so the lookup test can tell files apart by their type.
 */
package kd.hr.hlcs.business.service;

import static kd.hr.hlcs.business.Rows.day;
import static kd.hr.hlcs.business.Rows.load;
import static kd.hr.hlcs.business.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ERFileAndContractRelServiceTest {
    private final ERFileAndContractRelService service = ERFileAndContractRelService.getInstance();

    /**
     * Saves a file type whose only assignment row has laborreltypecls 1010 and the given
     * labrelstatusprd, then returns it for use as a file's filetype reference.
     */
    private static DynamicObject fileType(boolean primary, long laborRelStatus) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_erfiletype");
        DynamicObject type = helper.generateEmptyDynamicObject();
        type.set("isprimary", primary);
        // The first read of an entry field creates an empty collection, so addNew here adds the
        // first and only assignment row.
        DynamicObject assign = type.getDynamicObjectCollection("erfiletypeassign").addNew();
        assign.set("laborreltypecls", 1010L);
        assign.set("labrelstatusprd", laborRelStatus);
        helper.saveOne(type);
        return type;
    }

    @Test
    void relatesSignedContracts() {
        // The file gets status "1", while the file made for otherRel gets none; each relation
        // starts at status "0".
        long fileId = save("hers_ermanfile", "status", "1").getLong("id");
        long relId = save("hlcs_ercontractrel", "erfile", fileId, "status", "0").getLong("id");
        long otherRel = save("hlcs_ercontractrel", "erfile", save("hers_ermanfile").getLong("id"), "status", "0").getLong("id");
        DynamicObject contract = save("hlcs_laborcontractsource", "ermanfileid", fileId);

        // The relation on the contract's file is expected to move to status "1" and point at the
        // contract, while the relation on the other file keeps "0".
        service.contractSignRel(new DynamicObject[]{contract});
        DynamicObject rel = load("hlcs_ercontractrel", relId);
        assertEquals("1", rel.getString("status"));
        assertEquals(contract.getLong("id"), rel.getLong("contract"));
        assertEquals("0", load("hlcs_ercontractrel", otherRel).getString("status"));

        // This file has no status "1", and signing a contract on it is expected to throw a
        // KDBizException whose message holds the text checked below.
        DynamicObject left = save("hlcs_laborcontractsource", "ermanfileid", save("hers_ermanfile").getLong("id"));
        KDBizException e = assertThrows(KDBizException.class, () -> service.contractSignRel(new DynamicObject[]{left}));
        assertTrue(e.getMessage().contains("已离职"));
    }

    @Test
    void relatesChangedContracts() {
        DynamicObject employee = save("hrpi_employee");
        DynamicObject empPosRel = save("hrpi_empposorgrel");
        long fileId = save("hers_ermanfile", "empposrel", empPosRel).getLong("id");
        // No relation row exists beforehand, so contractChangeRel must create one, copying
        // employee, file, the file's empposrel, end date and creator from the contract.
        DynamicObject contract = save("hlcs_laborcontractsource", "employee", employee, "ermanfileid", fileId,
                "startdate", day("2027-01-01"), "enddate", day("2029-12-31"), "creator", 7L);

        service.contractChangeRel(new DynamicObject[]{contract});
        // The relation is looked up by the contract's id, since the test never learns the new
        // relation's id.
        DynamicObject rel = new HRBaseServiceHelper("hlcs_ercontractrel").loadDynamicObject(
                new QFilter("contract", "=", contract.getLong("id")));
        assertEquals("1", rel.getString("status"));
        assertEquals("2", rel.getString("source"));
        assertEquals(employee.getLong("id"), rel.getLong("employee"));
        assertEquals(fileId, rel.getLong("erfile"));
        assertEquals(empPosRel.getLong("id"), rel.getLong("empposrel"));
        assertEquals(day("2029-12-31"), rel.getDate("enddate"));
        assertEquals(7L, rel.getLong("creator"));
        // An empty array is rejected with an exception, not treated as nothing to do.
        assertThrows(KDBizException.class, () -> service.contractChangeRel(new DynamicObject[0]));
    }

    @Test
    void findsThePrimaryEmployment() {
        DynamicObject person = save("hrpi_person", "name", "任职人");
        DynamicObject org = save("bos_adminorg", "name", "公司");
        DynamicObject adminOrg = save("bos_adminorg", "name", "部门");
        DynamicObject dependencyType = save("hbss_dependencytype");
        // Each of the first three files differs from the expected one in a single value: a
        // non-primary type, labrelstatusprd 1030, or status "0".
        save("hers_ermanfile", "person", person, "status", "1", "filetype", fileType(false, 1020L), "vid", 1L);
        save("hers_ermanfile", "person", person, "status", "1", "filetype", fileType(true, 1030L), "vid", 2L);
        save("hers_ermanfile", "person", person, "status", "0", "filetype", fileType(true, 1020L), "vid", 3L);
        DynamicObject primary = save("hers_ermanfile", "person", person, "status", "1", "filetype", fileType(true, 1020L),
                "vid", 4L, "org", org, "affiliateadminorg", adminOrg, "dependencytype", dependencyType);

        // The result maps each person id to a map of the chosen file's field values.
        Map<Long, Object> rel = service.getERFileRel(List.of(person.getLong("id")));
        @SuppressWarnings("unchecked")
        Map<String, Object> employment = (Map<String, Object>) rel.get(person.getLong("id"));
        assertEquals(primary.getLong("id"), employment.get("id"));
        assertEquals(4L, employment.get("vid"));
        assertEquals(org.getLong("id"), employment.get("org"));
        assertEquals(adminOrg.getLong("id"), employment.get("affiliateadminorg"));
        assertEquals(dependencyType.getLong("id"), employment.get("dependencytype"));
        // empgroup was never set on the file, and the map is expected to hold 0L for it, not null.
        assertEquals(0L, employment.get("empgroup"));
        // An empty list of person ids gives an empty map.
        assertTrue(service.getERFileRel(List.of()).isEmpty());
    }
}
