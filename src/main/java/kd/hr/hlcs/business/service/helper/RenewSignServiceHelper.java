/*
 * Lazily exposed singleton for contract renewal bills in "hlcs_renewsinglebill". It reads bills
 * and changes the consultation result fields, finds the renew rule for an org and reads mobile
 * display fields. It also resolves the person's name. The mobile display fields are read with one
 * shared field list from either the renew bill or the consultation message entity.
 */
package kd.hr.hlcs.business.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class RenewSignServiceHelper {

	/**
	 * Used by both queryMobOne and queryMobMsgOne, against "hlcs_renewsinglebill" and
	 * "hlcs_querymessage" respectively.
	 */
	private static final String MOBLIE_COLUMN = "personname,position,restartdate,reenddate,relimittype,relimit,oldlimittype,oldenddate,oldlimit,headsculpture,company,adminorg";
	private static RenewSignServiceHelper renewSignServiceHelper = new RenewSignServiceHelper();

	private RenewSignServiceHelper() {
		
	}

	 public static RenewSignServiceHelper getInstance() {
        if(renewSignServiceHelper == null){
        	renewSignServiceHelper = new RenewSignServiceHelper();
        }
        return renewSignServiceHelper;
    }
	
	/**
	 * 根据id改变查询结果和是否开启续签
	 * @param id 续签单Id
	 * @param queryResult 查询结果
	 * @param isRenew 是否开启续签
	 */
	public void updateQueryResult(Object id, String queryResult, String isRenew) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_renewsinglebill");
		DynamicObject renewSign = helper.queryOne("quiryresult,isbillrenew",id);
		renewSign.set("quiryresult", queryResult);
		if(!HRStringUtils.isEmpty(isRenew) 
				&& isRenew.trim().length() != 0) {
			renewSign.set("isbillrenew", isRenew);
		}
		helper.updateOne(renewSign);
	}
	
	/**
	 * 根据组织id查询已审核且启用的续签规则
	 * @param orgId 组织id
	 */
	public DynamicObject queryRenewRuleByOrgId(Long orgId) {
		// useorg, status "C" and enable "1" are ANDed onto one filter, which is passed to
		// loadDynamicObject.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_renewrule");
		QFilter filter = new QFilter("useorg", "=", orgId);
		QFilter statusFilter = new QFilter("status", "=", "C");
		QFilter enableFilter = new QFilter("enable", "=", "1");
		filter.and(statusFilter);
		filter.and(enableFilter);
		return helper.loadDynamicObject(filter);
	}
	
	/**
	 * 根据id获取续签单
	 * @param id 续签单Id
	 * @return DynamicObject
	 */
	public DynamicObject queryOne(Object id) {

		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_renewsinglebill");
		return helper.queryOne("auditstatus,constatus",id);
	}
	
	/**
	 * 根据续签单id获取续签单实体信息
	 * @param renewBillId 续签单Id
	 * @return DynamicObject
	 */
	public DynamicObject queryMobOne(Object renewBillId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_renewsinglebill");
		return helper.queryOne(MOBLIE_COLUMN, renewBillId);
	}
	
	/**
	 * 根据id获取征询信息实体信息
	 * @param renewBillId 征询信息Id
	 * @return DynamicObject
	 */
	public DynamicObject queryMobMsgOne(Object renewBillId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_querymessage");
		return helper.queryOne(MOBLIE_COLUMN, renewBillId);
	}
	
	/**
	 * Static, unlike the other members here. It prefers the bill's own personname and falls back
	 * to the linked person's name when that text is empty.
	 */
	public static String getPersonNameById(Object rowId) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_renewsinglebill");
		DynamicObject contractDy = serviceHelper.queryOne("personname, person", rowId);
		String personName = contractDy.getString("personname");
		if(HRStringUtils.isEmpty(personName)) {
			personName = contractDy.getDynamicObject("person").getString("name");
		}
		return personName;
	}
}
