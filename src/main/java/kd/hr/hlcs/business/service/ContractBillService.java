/*
 * Syncs onboarding data into labor contract new-sign bills (hlcs_signbillsingle), keyed by entry
 * bill id. saveContractSignBill looks up which entry bills already have a bill and splits the
 * input into two groups. New bills go through addContractSignBill and existing ones through
 * updateContractSignBill. Both paths copy the input fields with copyFieldValue and then fill
 * rule-driven fields with setValueBySignRule. discardContractSignBill marks the bills of given
 * entry bills as discarded. The class keeps no mutable state, and each call builds its own service
 * helpers.
 */
package kd.hr.hlcs.business.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hlcs.business.util.ContractCommonUtils;
import kd.hr.hlcs.business.util.HLCSCommonUtils;

/**
 * @description 合同信息service
 */
public class ContractBillService {
    private static final Log logger = LogFactory.getLog(ContractBillService.class);
    private static final String OPKEY_ADD = "add";
    private static final String OPKEY_UPDATE = "update";
    /**
     * Callers share this single instance through getInstance, since the class holds no per-call
     * fields.
     */
    private static final ContractBillService contractBillService = new ContractBillService();

    public static ContractBillService getInstance(){
        return contractBillService;
    }

    /**
     * 入职与协议同步劳动合同签订单
     */
    public Map<Long,Long> saveContractSignBill(List<Map<String, Object>> list) {
        logger.info("********同步劳动合同新签单据开始*******");
        Map<Long, Long> billIdMap = new HashMap<>();
        // Null or empty input returns an empty, modifiable map without touching storage.
        if (list == null || list.size() < 1) {
            return billIdMap;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_signbillsingle");

        List<Long> ids = new ArrayList<>(list.size());

        Map<Long,Map<String,Object>> idMap = new HashMap<>(list.size());
        Map<Long,Map<String,Object>> addMap = new HashMap<>(list.size());
        for (Map<String, Object> map : list) {
            if (map == null) {
                continue;
            }
            // Each input map must carry a Long under "entrybill". If two maps share an entry bill,
            // the later one wins in idMap and addMap, while the id is listed twice in ids.
            Long entryBillId = (Long) map.get("entrybill");
            ids.add(entryBillId);
            idMap.put(entryBillId,map);
            addMap.put(entryBillId,map);
        }

        QFilter filter = new QFilter("entrybill","in",ids);
        QFilter[] filters = new QFilter[]{filter};

        // Every entry bill found here is removed from addMap, so addMap ends up holding only entry
        // bills with no bill yet. idMap still holds all of them for the update pass.
        DynamicObject[] dys = helper.loadDynamicObjectArray(filters);
        if (dys != null && dys.length > 0) {
            for (DynamicObject updateDy : dys) {
                if (updateDy == null) {
                    continue;
                }
                Long entryBill = updateDy.getLong("entrybill");
                addMap.remove(entryBill);
            }
        }
        // New bills are saved before existing ones are updated. Only added bills feed the returned
        // map, so entry bills that were merely updated are absent from the result.
        Object[] addPks = addContractSignBill(addMap);
        updateContractSignBill(idMap,dys);
        if(addPks == null || addPks.length < 1 ){
            return  billIdMap;
        }
        // Each element returned by save is read as a DynamicObject and mapped from its entry bill
        // to its key. For example, a bill added for entry bill 10 that receives id 500 yields
        // {10=500}.
        for (Object obj: addPks) {
            DynamicObject addDy= (DynamicObject) obj;
            Long pkId =  addDy.getLong("id");
            Long entryId = addDy.getLong("entrybill");
            if(pkId == null || entryId == null){
                continue;
            }
            billIdMap.put(entryId,pkId);
        }
        logger.info("********同步劳动合同新签单据结束*******");
        return billIdMap;
    }

    /**
     * 新增劳动合同新签单
     */
    private Object[] addContractSignBill(Map<Long, Map<String, Object>> addMap) {
        if(addMap == null || addMap.size() < 1 ){
            return  null;
        }
        DynamicObject[] dys = new DynamicObject[addMap.size()];
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_signbillsingle");
        int i = 0;
        for (Map.Entry<Long, Map<String, Object>> entry : addMap.entrySet()) {
            if(entry == null){
                continue;
            }
            Long entryBill = entry.getKey();
            Date date = new Date();
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            Map<String, Object> proMap = entry.getValue();

            // The order of steps matters. Input fields are copied before setSignBillValue, which
            // reads the copied preentrydate and headsculpture. The sign rule step runs last
            // because it needs workplace, company, org and startdate already set.
            DynamicObject dy = helper.generateEmptyDynamicObject();

            dy.set("entrybill",entryBill);
            dy.set("fillindate",date);
            dy.set("filliner",userId);
            copyFieldValue(dy,proMap,OPKEY_ADD);
            //劳动合同新签单牵扯其他字段初始化赋值
            setSignBillValue(dy);
            setValueBySignRule(dy);
            dys[i] = dy;
            i++;
        }
        return helper.save(dys);
    }

    /**
     * 劳动合同新签单初始化字段赋值
     */
    private void setSignBillValue(DynamicObject dy) {
        if(dy == null){
            return;
        }
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        Date sysCurrentTime = new Date();
        // 直接设置申请人 申请日期直接为当前
        dy.set("applier",userId);
        dy.set("applydate",sysCurrentTime);

        Long orgId = RequestContext.get().getOrgId();
        // The organization id is passed to the code rule as a string, or as null when the request
        // context has none.
        String org = orgId == null? null : String.valueOf(orgId);
        //系统赋值
        dy.set("createtime",sysCurrentTime);
        dy.set("creator",userId);
        dy.set("modifytime",sysCurrentTime);
        dy.set("modifier",userId);

        // The bill number comes from the hlcs_signbillsingle code rule evaluated against this
        // object, so fields set above can affect it. The bar code is generated separately with the
        // "SLC" prefix.
        String billNo = CodeRuleServiceHelper.getNumber("hlcs_signbillsingle", dy, org);
        dy.set("billno",billNo);
        String barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), "SLC");
        dy.set("barcode",barCode);
        //业务状态及审核状态
        dy.set("auditstatus","A");
        dy.set("billstatus", "A");
        //合同起始日和入职日期相同
        dy.set("startdate",dy.get("preentrydate"));
        //默认签订状态待提交
        dy.set("signstatus", "0");
        //新签合同状态为空
        dy.set("contractstatus", " ");
        // 仅新建默认头像
        String photo = dy.getString("headsculpture");
        // Only a blank headsculpture is replaced, so a photo copied from the input is kept.
        if (HRStringUtils.isEmpty(photo)) {
            dy.set("headsculpture", "/images/pc/emotion/default_person_82_82.png");
        }

    }

    /**
     * 劳动合同新签单初始化合同规则相关字段赋值
     */
    private void setValueBySignRule(DynamicObject dy) {
        // Rule fields are applied only when workplace, company and org are all nonzero. Any zero
        // id is logged and leaves the bill without rule values.
        Long workPlace = dy.getLong("workplace.id");
        if( 0 == workPlace){
            logger.info("入职同步劳动合同：工作地所在城市为空");
            return;
        }
        Long company = dy.getLong("company.id");
        if(0 == company){
            logger.info("入职同步劳动合同：入职公司为空");
            return;
        }
        Long org = null == dy.getDynamicObject("org") ? 0L : dy.getLong("org");
        if( 0 == org){
            logger.info("入职同步劳动合同：入职公司为空");
            return;
        }
        // The sign rule is found by its creating organization matching the bill's org. With no
        // rule, the method stops and the earlier fields stay as they were.
        QFilter filter = new QFilter("createorg.id", "=",org);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_consignrule");
        DynamicObject signRuleDy = helper.loadDynamicObject(filter);
        if(signRuleDy == null){
            return;
        }
        // 合同规则相关通用赋值
        dy.set("signrule",signRuleDy.getLong("id"));
        Long limitType = signRuleDy.getLong("limittype.id");
        // For limit type ids 1020 and 1030, limit and end date are cleared before the sign mode is
        // applied. Sign mode "2" below can still set limit again.
        if( 1020L == limitType.longValue() || 1030L == limitType.longValue()){
            dy.set("limit",null);
            dy.set("enddate",null);
        }
        dy.set("isfulltime", signRuleDy.get("isfulltime"));
        dy.set("isconfidence",signRuleDy.get("isconfidence"));
        dy.set("isintellectual",signRuleDy.get("isintellectual"));
        dy.set("isprotocol",signRuleDy.get("isprotocol"));
        // 合同规则中甲方信息赋值
        String signMode = signRuleDy.getString("signmode");
        Long partyaId = signRuleDy.getLong("partya.id");
        setPartyaLeader(dy,partyaId);
        // 期限类型
        dy.set("limittype",signRuleDy.get("limittype.id"));
        // 年限、月份
        int limit = signRuleDy.getInt("limit");
        int monthLimit = signRuleDy.getInt("monthlimit");
        Date startDate = dy.getDate("startdate");
        // 固定期限-截止日期
        if ("2".equals(signMode)){
            dy.set("limit",limit);
            dy.set("monthlimit",monthLimit);
            if (startDate == null){
                return;
            }
            Date endDate = HRDateTimeUtils.addYear(startDate, limit);
            endDate = HRDateTimeUtils.addMonth(endDate, monthLimit);
            endDate = HRDateTimeUtils.getBeforeDay(endDate);
            dy.set("enddate",endDate);
        }else if("1".equals(signMode)){
            // 合同年限-计算合同结束日期
            String endMonth = signRuleDy.getString("endmonth");
            String endDay = signRuleDy.getString("endday");
            // Mode "1" derives the end date from the rule's endmonth and endday. A null result is
            // logged and leaves limit and end date unchanged. Any other sign mode sets neither
            // field.
            Date endDate = ContractCommonUtils.caculateEndDate(startDate, limit, endMonth, endDay);
            if(endDate == null){
                logger.info("合同结束日期计算错误，请检查");
                return;
            }
            dy.set("limit",limit);
            dy.set("enddate",endDate);
        }
    }

    /**
     * 设置甲方信息
     */
    private void setPartyaLeader(DynamicObject dy, Long partyaId) {
        // A null or zero id, or a missing party A record, leaves every party A field untouched.
        if(partyaId == null || partyaId == 0L){
            return;
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_partya");
        DynamicObject partyaDy = hrBaseServiceHelper.queryOne("id,partyunitleader.id,address,telephone,postcode,fax", partyaId);
        if(partyaDy == null){
            return ;
        }
        dy.set("partya",partyaId);
        dy.set("partyunitleader",partyaDy.get("partyunitleader.id"));
        dy.set("address",partyaDy.get("address"));
        dy.set("telephone",partyaDy.get("telephone"));
        dy.set("postcode",partyaDy.get("postcode"));
        dy.set("fax",partyaDy.get("fax"));
    }

    /**
     * 更新劳动合同新签单其他信息
     */
    private void updateOtherInfo(DynamicObject dy) {
        // Only the modifier fields are refreshed here. The start date is reset to preentrydate,
        // which copyFieldValue may have just changed.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        Date sysCurrentTime = new Date();
        dy.set("modifytime",sysCurrentTime);
        dy.set("modifier",userId);
        //TODO 若是在职有异动同步的详细需求则需要修改
        dy.set("startdate",dy.get("preentrydate"));
    }

    /**
     * 更新劳动合同新签单
     */
    private Object[] updateContractSignBill(Map<Long, Map<String, Object>> idMap, DynamicObject[] dys) {
        // Each loaded bill is matched back to its input map by entry bill. When no map is found,
        // copyFieldValue returns early, but the modifier info and rule fields are still refreshed
        // before the batch update.
        if(dys == null || dys.length < 1){
            return  null;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_signbillsingle");
        for (DynamicObject dy : dys) {
            if (dy == null) {
                continue;
            }
            Long entryBill = dy.getLong("entrybill");
            Map<String, Object> map = idMap.get(entryBill);
            copyFieldValue(dy,map,OPKEY_UPDATE);
            //劳动合同新签单牵扯其他字段事实赋值
            updateOtherInfo(dy);
            setValueBySignRule(dy);
        }
        return helper.update(dys);
    }

    /**
     * 拷贝字段属性值
     * @param entryDy 劳动合同新签单数据包
     * @param map 入职数据包/单据数据包
     * @param opKey 操作 add-新增 update-更新
     */
    private void copyFieldValue(DynamicObject entryDy, Map<String, Object> map,String opKey){
        if(entryDy == null || map == null){
            return;
        }
        //若为异动带过来的核算主体取核算组织字段
        Boolean isEntry = (Boolean) map.get("isentry");
        String signStatus = entryDy.getString("signstatus");
        // Org comes from the input's "hrbu" only when isentry is true and the bill's sign status
        // is null or "0"; otherwise it comes from "org". On the add path this runs before
        // setSignBillValue sets signstatus, so it reads whatever the newly generated object holds.
        if(!(isEntry != null && isEntry && (signStatus == null || "0".equals(signStatus)))){
            entryDy.set("org",map.get("org"));
        }else {
            entryDy.set("org",map.get("hrbu"));
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // The "org" key is skipped so the choice above is not overwritten. Every other key is
            // copied only when the bill has a property of that name, so unknown keys are ignored
            // and input values, nulls included, overwrite existing ones.
            if("org".equals(key)){
                continue;
            }
            boolean existProperty = HLCSCommonUtils.existProperty(entryDy, key);
            if (existProperty){
                entryDy.set(key,value);
            }
        }
        // 仅在更新时如头像为空则设置默认头像
        if (OPKEY_UPDATE.equals(opKey)){
            String photo = entryDy.getString("headsculpture");
            if (HRStringUtils.isEmpty(photo)) {
                entryDy.set("headsculpture", "/images/pc/emotion/default_person_82_82.png");
            }
        }

    }
    /**
     *  入职废弃时废弃劳动合同新签单
     */
    public void discardContractSignBill(List<Long> bills) {
        if(bills == null || bills.size() < 1){
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hlcs_signbillsingle");
        // The list holds entry bill ids, not sign bill ids.
        QFilter filter = new QFilter("entrybill","in",bills);
        QFilter[] filters = new QFilter[]{filter};
        String selectProperties = "id,auditstatus,billstatus";

        // Only id and the two status fields are loaded, and those are what update writes back. F
        // and C are set on every matched bill whatever its current status.
        DynamicObject[] dys = helper.query(selectProperties, filters);
        if (dys == null || dys.length < 1) {
            return;
        }
        for (DynamicObject dy : dys) {
            dy.set("auditstatus","F");
            dy.set("billstatus","C");
        }
        helper.update(dys);
    }
}
