/*
 * Static queries on labor contracts ("hlcs_laborcontractsource"), contract relations
 * ("hlcs_ercontractrel") and onboarding bills ("hpbs_onbrdbillbase"). An onboarding bill is read
 * with ONBOARD_CLOUMN and flattened through ONBOARD_MAP into a map keyed by upper-case names, with
 * localized values resolved to plain strings. The other methods return DynamicObjects or id lists.
 * Callers can change the returned contract objects and pass them back to updateNewContract.
 */
package kd.hr.hlcs.business.service.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class LaborContractServiceHelper {
	
	/**
	 * Fields loaded by queryAllConstractByStatus, including person.id and both status and
	 * newstatus.
	 */
	private static final String NEWSELECT_CLOUMN ="person.id,startdate,enddate,sourcecontract,status,newstatus,sourcestate,relievedate,terminaldate,sourcebill";
	/**
	 * Must contain every key of ONBOARD_MAP, because translateToMap reads each of those keys from
	 * the loaded bill. A key missing here is not selected by the query.
	 */
	private static final String ONBOARD_CLOUMN ="picturefield,empnumber,name,aadminorg.name,aposition.name,acompany.name,ajob.name,aenterprise.name,effectdate,gender,alaborreltype.name,alaborrelstatus.name";
	/**
	 * Maps a selected field path to its output key, for example "aadminorg.name" to
	 * "ADMINORGNAME". It is filled once in the static block, and the shown code only reads it
	 * afterwards.
	 */
	private static final Map<String, String> ONBOARD_MAP = new HashMap<String, String>();
	
	static {
		ONBOARD_MAP.put("picturefield", "PERSONHEADIMAGE");
		ONBOARD_MAP.put("empnumber", "PERSONNUM");
		ONBOARD_MAP.put("name", "PERSONNAME");
		ONBOARD_MAP.put("aadminorg.name", "ADMINORGNAME");
		ONBOARD_MAP.put("aposition.name", "POSITIONNAME");
		ONBOARD_MAP.put("acompany.name", "COMPANYNAME");
		ONBOARD_MAP.put("ajob.name", "JOBNAME");
		ONBOARD_MAP.put("aenterprise.name", "ENTERPRISENAME");
		ONBOARD_MAP.put("effectdate", "ENTRELSTARTDATE");
		ONBOARD_MAP.put("gender", "PERSONGENDER");
		ONBOARD_MAP.put("alaborreltype.name", "LABORTYPENAME");
		ONBOARD_MAP.put("alaborrelstatus.name", "LABORSTATUNAME");
	}
	
	/**
	 * 根据状态查询所有合同信息
	 */
	public static DynamicObject[] queryAllConstractByStatus(String statusValue) {
		HRBaseServiceHelper constractServiceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter statusFilter = new QFilter("status", "=", statusValue);
		QFilter[] qFilter = {statusFilter};
		return constractServiceHelper.query(NEWSELECT_CLOUMN, qFilter);
	}
	
	/**
	 * 更新合同信息
	 * @param dys 合同信息数组
	 */
	public static void updateNewContract(DynamicObject[] dys) {
		HRBaseServiceHelper constractServiceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		// Writes the given objects back as they are, so they should be objects loaded from
		// "hlcs_laborcontractsource".
		constractServiceHelper.update(dys);
	}
	
	/**
	 * 通过合同id集合查询合同信息
	 * @param idList 合同id集合
	 */
	public static DynamicObject[] queryContractByIdList(List<Long> idList) {
		HRBaseServiceHelper constractServiceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter numberFilter = new QFilter("id", "in", idList);
		QFilter[] numberFilters = {numberFilter};
		// Selects only the status field of each contract whose id is in idList.
		return constractServiceHelper.query("status", numberFilters);
	}
	
	/**
	 * 查询入职信息
	 * @param billId 入职单id
	 */
	public static Map<String, Object> queryOndoardBill(Object billId){
		HRBaseServiceHelper help = new HRBaseServiceHelper("hpbs_onbrdbillbase");
		// When no bill matches billId, dy is null and translateToMap returns an empty map.
		DynamicObject dy = help.queryOne(ONBOARD_CLOUMN, billId);
		return translateToMap(dy);
	}
	
	/**
	 * 根据合同id查询基础人员id
	 * @param id 合同id
	 */
	public static DynamicObject queryPersonById(Object id){
		HRBaseServiceHelper constractServiceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter qFilter = new QFilter("id", "=", id);
		// Loads only the "person" field of the contract matched by the id filter.
		return constractServiceHelper.queryOne("person", qFilter);
	}
	
	/**
	 * 根据合同id集合查询基础人员id
	 * @param ids 合同单ids
	 */
	public static DynamicObject[] queryPersonByIds(Object[] ids){
		HRBaseServiceHelper constractServiceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		// Copies the array into a list to build the "in" filter. Each returned object carries only
		// "person".
		List<Object> idList = new ArrayList<Object>(ids.length);
		for(int i=0;i<ids.length;i++){
			idList.add(ids[i]);
		}
		QFilter qFilter = new QFilter("id", "in", idList);
		return constractServiceHelper.query("person", new QFilter[]{qFilter});
	}
	
	/**
	 * Walks ONBOARD_MAP. For each field path it reads dy.get(key), unwraps an OrmLocaleValue to
	 * its locale string and stores the result under the mapped key. Other values, such as the
	 * date, gender and picture, pass through unchanged. For example, "name" lands under
	 * "PERSONNAME" as a string. A null dy yields an empty map.
	 */
	private static Map<String, Object> translateToMap(DynamicObject dy){
		Map<String, Object> returnMap = new HashMap<String, Object>(ONBOARD_MAP.size());
		if(dy == null){
			return returnMap;
		}
		for(Map.Entry<String, String> map : ONBOARD_MAP.entrySet()){
			String key = map.getKey();
			String value = map.getValue();
			Object objValue = dy.get(key);
			if(objValue instanceof OrmLocaleValue){
				objValue = ((OrmLocaleValue)objValue).getLocaleValue();
			}
			returnMap.put(value, objValue);
		}
		return returnMap;
	}
	/**
	 * 根据人员id查询有效合同
	 * @param personId 人员id
	 */
	public static DynamicObject queryIdByPersonId(Object personId){
		HRBaseServiceHelper constractServiceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		// The person.id and status "1" conditions are ANDed into a single filter. No field list is
		// given to queryOne.
		QFilter qFilter = new QFilter("person.id", "=", personId);
		QFilter filter = new QFilter("status", "=", "1");
		qFilter.and(filter);
		return constractServiceHelper.queryOne(new QFilter[] {qFilter});
	}
	
	/**
	 * 根据合同关系id查询合同id
	 * @param relIds 合同关系id
	 */
	public static List<Long> getContractIdByRelId(Object[] relIds){
		HRBaseServiceHelper help = new HRBaseServiceHelper("hlcs_ercontractrel");
		QFilter qFilter = new QFilter("id","in", relIds);
		QFilter[] qFilters = {qFilter};
		DynamicObject[] relDy = help.query("contract", qFilters);
		List<Long> contractIdList = new ArrayList<Long>(relDy.length);
		// When no relation records are found, the empty presized list is returned.
		if(relDy == null || relDy.length <1){
			return contractIdList;
		}
		// Each relation record contributes the id held in its "contract" field.
		for(DynamicObject dy : relDy){
			Long contractId = dy.getLong("contract");
			contractIdList.add(contractId);
		}
		return contractIdList;
	}
	
	/**
	 * 根据合同编号查询合同id
	 * @param contractNumber 合同编号集合
	 */
	public static List<Long> queryByContractNumber(List<String> contractNumber){
		// Only the id is selected, so a number that has no contract adds nothing. The result can
		// therefore be shorter than the input and carries no link back to each number.
		List<Long> resultList = new ArrayList<Long>(contractNumber.size());
		HRBaseServiceHelper constractServiceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter numberFilter = new QFilter("number", "in", contractNumber);
		DynamicObject[] result = constractServiceHelper.query("id", new QFilter[] { numberFilter });
		for (DynamicObject dco : result) {
			resultList.add(dco.getLong("id"));
		}
		return resultList;
	}
}
