/*
 * Opens the person selection list and collects person ids from labor contract records in
 * "hlcs_laborcontractsource". The two filter methods query records with status "1". The records
 * are narrowed either by the form's "org" value plus its admin-org children or by a filter the
 * caller passes. For each record that has a person, the person id is appended to the returned
 * list, and the contract number is put into the caller's map under that id as a string.
 * addPersonRenewFilter starts from addPersonFilter's result and then appends persons found only in
 * status "-3" records.
 */
package kd.hr.hlcs.business.service.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HREntityTreeNodeServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ContractModifyServiceHelper {

	/**
	 * Only configures the given parameter and never opens it, so the caller must still show the
	 * form. The list and tree form ids are fixed, the view opens modal in lookup mode, and the
	 * chosen rows reach the plugin's close-callback handler under the action id
	 * "hbss_depemptreelistf7".
	 */
	public static void showPersonF7(Boolean isMultiSelect, AbstractFormPlugin plugin, ListShowParameter showParameter) {
		showParameter.setMultiSelect(isMultiSelect);
		showParameter.setBillFormId("hbss_empquerylist");
		showParameter.setFormId("hbss_empquerytreelist");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setLookUp(true);
		showParameter.setCloseCallBack(new CloseCallBack(plugin, "hbss_depemptreelistf7"));
	}
	
	/**
	 * Reads "org" from the plugin's current model, so the plugin must be bound to a view whose
	 * model has that field. When org is empty, orgFilter stays null and goes into the filter array
	 * as a null entry.
	 */
	public static List<Long> getPersonFilterByOrg(Map<String, String> contractMap, QFilter entryPersonFilter,
			AbstractFormPlugin plugin) {
		//查询组织信息
		DynamicObject orgObj = (DynamicObject) plugin.getView().getModel().getValue("org"); 
		QFilter orgFilter = null;
		if (null != orgObj) {
			Long orgId = orgObj.getLong("id");
			//获取当前组织的子节点
			List<Long> queryAdminOrgList = HREntityTreeNodeServiceHelper.queryAdminOrgChildrenNodes(orgId);
			// The org itself is appended so that contracts held directly under it match, as well
			// as those under its child nodes.
			queryAdminOrgList.add(orgId);
			orgFilter = new QFilter("org", "in", queryAdminOrgList);
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter filter = new QFilter("status", "=", "1");
		DynamicObject[] contractObj = serviceHelper.query("person,number",	new QFilter[] {filter, entryPersonFilter, orgFilter });
		List<Long> personList = new ArrayList<Long>();
		for (DynamicObject dynamicObject : contractObj) {
			DynamicObject person = dynamicObject.getDynamicObject("person");
			if (null != person) {
				Long personId = person.getLong("id");
				personList.add(personId);
				// A person with several matching records is added to the list once per record, and
				// the map keeps the last number read. For example, two records for person 100
				// numbered A and B give the list [100, 100] and a single map entry for "100".
				contractMap.put(personId + "", dynamicObject.getString("number"));
			}
		}
		return personList;
	}
	
	/**
	 * With concatType "and", only status "1" records that also match entryPersonFilter are
	 * returned. With "or", records matching either condition are returned. Any other value leaves
	 * entryPersonFilter unused, so every status "1" record is returned.
	 */
	public static List<Long> addPersonFilter(Map<String, String> contractMap, QFilter entryPersonFilter,
			String concatType) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		QFilter filter = new QFilter("status", "=", "1");
		if (HRStringUtils.equals("and", concatType)) {
			filter.and(entryPersonFilter);
		} else if (HRStringUtils.equals("or", concatType)) {
			filter.or(entryPersonFilter);
		}
		DynamicObject[] contractObj = serviceHelper.query("person,number",	new QFilter[] { filter });
		List<Long> personList = new ArrayList<Long>();
		for (DynamicObject dynamicObject : contractObj) {
			DynamicObject person = dynamicObject.getDynamicObject("person");
			if (null != person) {
				Long personId = person.getLong("id");
				personList.add(personId);
				contractMap.put(personId + "", dynamicObject.getString("number"));
			}
		}
		return personList;
	}
	
	/**
	 * Returns addPersonFilter's persons (which also fills contractMap), followed by persons who
	 * have status "-3" records but no status "1" record. Numbers for those added persons are not
	 * put into contractMap. Example: person 1 has only "1", person 2 only "-3", and person 3 has
	 * both; the "-3" list [2, 3] minus [1, 3] leaves [2], so the result is [1, 3, 2].
	 */
	public static List<Long> addPersonRenewFilter(Map<String, String> contractMap, QFilter entryPersonFilter) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
		//查询有效合同信息
		List<Long> personList = addPersonFilter(contractMap, entryPersonFilter, "and");
		QFilter notEffectfilter = new QFilter("status", "=", "-3");
		DynamicObject[] contractObj = serviceHelper.query("person,number,status",	new QFilter[] { notEffectfilter, entryPersonFilter });
		List<Long> personNotEffectList = new ArrayList<Long>();
		for (DynamicObject dynamicObject : contractObj) {
			DynamicObject person = dynamicObject.getDynamicObject("person");
			if (null != person) {
				Long personId = person.getLong("id");
				personNotEffectList.add(personId);
			}
		}
		// Rebuilds the set of status "1" persons matching the filter, so that persons already
		// covered are removed from the "-3" list.
		QFilter filter = new QFilter("status", "=", "1");
		DynamicObject[] contractEffectObj = serviceHelper.query("person,number",	new QFilter[] {filter , entryPersonFilter });
		List<Long> personEffectList = new ArrayList<Long>();
		for (DynamicObject dynamicObject : contractEffectObj) {
			DynamicObject person = dynamicObject.getDynamicObject("person");
			if (null != person) {
				Long personId = person.getLong("id");
				personEffectList.add(personId);
			}
		}
		personNotEffectList.removeAll(personEffectList);
		personList.addAll(personNotEffectList);
		return personList;
	}
	
}
