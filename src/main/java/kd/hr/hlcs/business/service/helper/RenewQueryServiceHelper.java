/*
 * Lazily exposed singleton around consultation message records in "hlcs_querymessage", plus one
 * lookup on renew bills in "hlcs_renewsinglebill". New messages are created empty with
 * getDynamicObject, filled by the caller and stored with saveQueryMessage. Messages already stored
 * go through updateMessage. Messages are tied to their renew bill through the "renewbill" field,
 * and both lookup methods filter on it.
 */
package kd.hr.hlcs.business.service.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RenewQueryServiceHelper {
	/**
	 * Field list for queryMobValueById.
	 */
	private static final String MOBLIE_COLUMN = "person,position,restartdate,reenddate,relimittype,relimit,oldenddate,oldlimit,headsculpture,company,adminorg";
	private static RenewQueryServiceHelper renewQueryServiceHelper = new RenewQueryServiceHelper();

	private RenewQueryServiceHelper() {
		
	}

	 public static RenewQueryServiceHelper getInstance() {
        if(renewQueryServiceHelper == null){
        	renewQueryServiceHelper = new RenewQueryServiceHelper();
        }
        return renewQueryServiceHelper;
    }
	
	/**
	 * 获取动态实体对象
	 */
	public DynamicObject getDynamicObject() {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_querymessage");
		// Returns a new, unsaved object; nothing is stored until it is passed to saveQueryMessage.
		return helper.generateEmptyDynamicObject();
	}
	
	/**
	 * 插入相关信息
	 * @return Object[]
	 */
	public Object[] saveQueryMessage(DynamicObject[] queryMsgs) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_querymessage");
		return helper.save(queryMsgs);
	}
	
	/**
	 * 更新相关信息
	 */
	public Object[] updateMessage(DynamicObject[] queryMsgs) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_querymessage");
		return helper.update(queryMsgs);
	}
	
	/**
	 * 根据续签单id获取征询信息
	 * @param renewBillId 续签单Id
	 * @return DynamicObject
	 */
	public DynamicObject queryQueryMsgByRenewBillId(Object renewBillId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_querymessage");
		QFilter billFilter = new QFilter("renewbill", "=", renewBillId);
		// Filters by the message's renewbill field rather than its own id, and selects only
		// quiryresult, person and leader.
		return helper.queryOne("quiryresult,person,leader", new QFilter[] {billFilter});
	}
	
	/**
	 * 根据续签单id集合获取征询信息集合
	 * @param renewBillIds 续签单Id集合
	 * @return DynamicObject[]
	 */
	public DynamicObject[] queryQueryMsgByRenewBillIdList(List<Object> renewBillIds) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_querymessage");
		QFilter billFilter = new QFilter("renewbill", "in", renewBillIds);
		// Also selects renewbill so that the caller can match each returned message back to its
		// renew bill.
		return helper.query("quiryresult,person,leader,renewbill", new QFilter[] {billFilter});
	}
	
	/**
	 * 根据id获取征询信息移动端展示字段
	 * @param id 征询信息Id
	 * @return DynamicObject
	 */
	public DynamicObject queryMobValueById(Object id) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_querymessage");
		return helper.queryOne(MOBLIE_COLUMN, id);
	}
	
	
	/**
	 * 通过原合同id集合查询续签单
	 * @param oldConIdList 原合同id集合
	 */
	public DynamicObject[] queryRenewBillByOldconIds(List<Object> oldConIdList){
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_renewsinglebill");
		QFilter qFilter = new QFilter("oldcon", "in", oldConIdList);
		// Selects only "oldcon", so the result shows which of the given original contracts already
		// have a renew bill.
		return helper.query("oldcon", new QFilter[] {qFilter});
	}
}
