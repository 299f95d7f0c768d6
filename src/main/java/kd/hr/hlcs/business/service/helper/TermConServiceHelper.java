/*
 * Lazily exposed singleton for the contract termination bill entity "hlcs_termconsinglebill".
 * queryOne loads one bill by primary key, selecting only auditstatus, personname and constatus.
 */
package kd.hr.hlcs.business.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TermConServiceHelper {
	
	/**
	 * Created when the class loads, so getInstance returns this same instance.
	 */
	private static TermConServiceHelper termConServiceHelper = new TermConServiceHelper();

	private TermConServiceHelper() {
		
	}

	 public static TermConServiceHelper getInstance() {
        if(termConServiceHelper == null){
        	termConServiceHelper = new TermConServiceHelper();
        }
        return termConServiceHelper;
    }
	
	/**
	 * 根据id获取终止合同单
	 * @param id 终止合同单Id
	 * @return DynamicObject
	 */
	public DynamicObject queryOne(Object id) {

		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_termconsinglebill");
		return helper.queryOne("auditstatus,personname,constatus",id);
	}

}
