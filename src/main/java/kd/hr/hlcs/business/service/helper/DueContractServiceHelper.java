/*
 * Static read-only lookups on labor contract records in "hlcs_laborcontractsource". The records
 * are found by id, by id list or by number list, and each of these queries selects
 * CONTRACT_CLOUMN. A name lookup is also provided.
 */
package kd.hr.hlcs.business.service.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class DueContractServiceHelper {
	
	/**
	 * Comma-separated field list shared by all three contract queries, so a field added here is
	 * selected by every one of them.
	 */
	private static final String CONTRACT_CLOUMN = "creator,createtime,modifier,modifytime,person,number,employee,org,startdate,enddate,"
			+ "limit,partya,address,telephone,postcode,fax,enterprise,partyunitleader,phonenumber,email,homeaddress,homepostcode,"
			+ "credentialstype,cardnumber,limittype,personnumber,personname,position,signcount,job,adminorg,company,"
			+ "isrenewbill,status,newstatus,signdate,isfulltime";
	
	public static DynamicObject getContractById(Object id) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		return serviceHelper.queryOne(CONTRACT_CLOUMN, id);
	}
	
	public static DynamicObject[] getContractByIdList(List<Long> idList) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter filter = new QFilter("id", "in", idList);
		return serviceHelper.query(CONTRACT_CLOUMN, new QFilter[] {filter});
	}
	
	public static DynamicObject[] getContractByNumberList(List<String> numberList) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter filter = new QFilter("number", "in", numberList);
		return serviceHelper.query(CONTRACT_CLOUMN, new QFilter[] {filter});
	}
	
	/**
	 * Prefers the record's own personname text and falls back to the linked person's name only
	 * when that text is empty. When no record exists for rowId, "" is returned without touching
	 * the person reference.
	 */
	public static String getPersonNameById(Object rowId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		DynamicObject contractDy = serviceHelper.queryOne("personname, person", rowId);
		String personName = null == contractDy ? "" : contractDy.getString("personname");
		if(HRStringUtils.isEmpty(personName)) {
			personName = null == contractDy ? "" : contractDy.getDynamicObject("person").getString("name");
		}
		return personName;
	}
}
