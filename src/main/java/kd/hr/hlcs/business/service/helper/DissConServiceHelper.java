/*
 * Lazily exposed singleton for the contract dissolution bill entity "hlcs_dissconsinglebill".
 * queryOne loads one bill by primary key, selecting only auditstatus, personname and constatus.
 */
package kd.hr.hlcs.business.service.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 解除合同单查询服务类
 *
 */
public class DissConServiceHelper {
	
	/**
	 * Created when the class loads, so getInstance returns this same instance.
	 */
	private static DissConServiceHelper dissConServiceHelper = new DissConServiceHelper();

	private DissConServiceHelper() {
		
	}

	 public static DissConServiceHelper getInstance() {
        if(dissConServiceHelper == null){
        	dissConServiceHelper = new DissConServiceHelper();
        }
        return dissConServiceHelper;
    }
	
	/**
	 * 根据id获取解除合同单
	 * @param id 合同单Id
	 * @return DynamicObject
	 */
	public DynamicObject queryOne(Object id) {

		HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_dissconsinglebill");
		return helper.queryOne("auditstatus,personname,constatus",id);
	}


}
