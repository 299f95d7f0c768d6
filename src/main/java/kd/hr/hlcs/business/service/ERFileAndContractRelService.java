/*
 * Maintains hlcs_ercontractrel rows that link employee files to labor contracts. contractSignRel
 * points existing links at newly signed contracts, and contractChangeRel creates new links for
 * changed contracts. getERFileRel and getERFileRelByIds read hers_ermanfile to supply file details
 * and empposrel ids. The class is a stateless singleton reached through getInstance.
 */
package kd.hr.hlcs.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description 员工档案与合同档案关系Service
 */
public class ERFileAndContractRelService {
    private static final Log logger = LogFactory.getLog(ERFileAndContractRelService.class);
    private static final ERFileAndContractRelService service = new ERFileAndContractRelService();
    public static ERFileAndContractRelService getInstance(){
        return service;
    }

    /**
     * 维护合同签署引起档案劳动合同子集变更
     */
    public void contractSignRel(DynamicObject[] dys){
        if (dys == null || dys.length < 1){
            return;
        }
        List<Long> erFileIds = new ArrayList<>(dys.length);
        Map<Long, DynamicObject> map = new HashMap<>(dys.length);
        // Contracts are indexed by ermanfileid. If two contracts share a file id, the later one is
        // linked.
        for (DynamicObject dy : dys) {
            Long fileId = dy.getLong("ermanfileid");
            erFileIds.add(fileId);
            map.put(fileId,dy);
        }
        QFilter qFilter = new QFilter("erfile", "in",erFileIds);
        QFilter[] qFilters = new QFilter[]{qFilter};
        HRBaseServiceHelper help = new HRBaseServiceHelper("hlcs_ercontractrel");
        DynamicObject[] relDys = help.query("status,contract,erfile",qFilters);

        // Finding no relation rows for these files counts as an error: it is logged and a
        // KDBizException with the localized message is thrown, so nothing is updated.
        if (relDys == null || relDys.length < 1){
            logger.error("生成合同档案管理关系出错，数据异常");
            throw new KDBizException(ResManager.loadKDString("检测到该员工已离职，无法继续当前操作","ERFileAndContractRelService_0","hr-hlcs-business"));
        }
        // Each relation row whose file is in the input is set to status "1" and pointed at that
        // contract's id. When one file has several rows, all of them get the same contract, and
        // the rows are updated in one batch.
        for (DynamicObject obj : relDys) {
            Long erfileId = obj.getLong("erfile");
            DynamicObject contractDy = map.get(erfileId);
            if (contractDy == null){
                continue;
            }
            Long contractId = contractDy.getLong("id");
            obj.set("status","1");
            obj.set("contract",contractId);
        }
        help.update(relDys);
    }


    /**
     * 劳动合同异动引起的变更
     */
    public void contractChangeRel(DynamicObject[] dys){
        // Unlike contractSignRel, this always creates new rows, one per input contract. Null or
        // empty input throws the same exception.
        if (dys != null && dys.length >= 1){
            HRBaseServiceHelper help = new HRBaseServiceHelper("hlcs_ercontractrel");
            DynamicObject[] erRelDys = new DynamicObject[dys.length];
            List<Long> erManFileIds = new ArrayList<>(dys.length);
            for (int i = 0; i < dys.length; i++) {
                DynamicObject dy = dys[i];

                Object employe = dy.get("employee");
                //员工id
                Long employeeId;
                // The employee may arrive as a loaded object or as a plain id, and both cases end
                // as a Long.
                if(employe instanceof  DynamicObject){
                    employeeId =((DynamicObject) employe).getLong("id");
                }else{
                    employeeId = dy.getLong("employee");
                }

                Long contractId = dy.getLong("id");
                Long erFileId = dy.getLong("ermanfileid");
                erManFileIds.add(erFileId);
                DynamicObject erRelDy = help.generateEmptyDynamicObject();
                // Audit fields are copied from the contract rather than taken from the current
                // user and time.
                erRelDy.set("creator",dy.get("creator"));
                erRelDy.set("createtime",dy.get("createtime"));
                erRelDy.set("modifier",dy.get("modifier"));
                erRelDy.set("modifytime",dy.get("modifytime"));

                erRelDy.set("employee",employeeId);
                erRelDy.set("contract",contractId);
                erRelDy.set("erfile",erFileId);
                //取合同开始日期与结束日期
                erRelDy.set("startdate", dy.get("startdate"));
                erRelDy.set("enddate", dy.get("enddate"));
                //默认状态生效
                erRelDy.set("status","1");
                //合同来源
                erRelDy.set("source","2");
                erRelDys[i] = erRelDy;
            }
            //设置“员工任职经历”子集id
            Map<Long, Long> erFileMap = getERFileRelByIds(erManFileIds);
            for (DynamicObject dy : erRelDys) {
                Long erFileId = dy.getLong("erfile");
                Long empRelId = erFileMap.get(erFileId);
                dy.set("empposrel",empRelId);
            }
            help.save(erRelDys);
        }else {
            logger.error("生成合同档案管理关系出错，数据异常");
            throw new KDBizException(ResManager.loadKDString("检测到该员工已离职，无法继续当前操作","ERFileAndContractRelService_0","hr-hlcs-business"));
        }
    }

    /**
     * 获取员工主任职经历
     */
    public Map<Long,Object> getERFileRel(List<Long> personIds){
        // Returns person id mapped to the org, affiliateadminorg, empgroup, dependency,
        // dependencytype, id and vid of that person's file. Only files with status "1", a primary
        // file type, laborreltypecls 1010 and labrelstatusprd 1020 are considered. Null or empty
        // input returns an empty map.
        Map<Long,Object> map = new HashMap<>();
        if (personIds ==null || personIds.size() < 1){
            return map;
        }
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_ermanfile");
        QFilter qFilter = new QFilter("person", "in", personIds);
        qFilter.and(new QFilter("status", "=","1"));
        qFilter.and(new QFilter("filetype.isprimary","=","1"));
        qFilter.and(new QFilter("filetype.erfiletypeassign.laborreltypecls","=",1010L));
        qFilter.and(new QFilter("filetype.erfiletypeassign.labrelstatusprd","=",1020L));
        QFilter[] qFilters = new QFilter[]{qFilter};
        DynamicObject[] erRelDys = help.query("id,vid,person.id,org.id,affiliateadminorg.id,empgroup.id,dependency.id,dependencytype.id",qFilters);
        if(erRelDys != null && erRelDys.length > 0){
            for(DynamicObject erRelDy : erRelDys){
                 Map<String,Object> subMap = new HashMap<>();
                 subMap.put("org",erRelDy.getLong("org.id"));
                 subMap.put("affiliateadminorg",erRelDy.getLong("affiliateadminorg.id"));
                 subMap.put("empgroup",erRelDy.getLong("empgroup.id"));
                 subMap.put("dependency",erRelDy.getLong("dependency.id"));
                 subMap.put("dependencytype",erRelDy.getLong("dependencytype.id"));
                 subMap.put("id", erRelDy.getLong("id"));
                 subMap.put("vid", erRelDy.getLong("vid"));
                // If one person has several matching files, the last row read overwrites the
                // earlier ones.
                map.put(erRelDy.getLong("person.id"), subMap);
            }
        }

        return map;
    }

    /**
     * 通过档案子集id获取员工任职经历id
     */
    private Map<Long, Long> getERFileRelByIds(List<Long> erManFileIds) {
        // A null list returns an empty map, but an empty list still runs the query.
        Map<Long,Long> erFileMap = new HashMap<>(16);
        if (erManFileIds == null){
            return erFileMap;
        }
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_ermanfile");
        QFilter qFilter = new QFilter("id", "in", erManFileIds);
        QFilter[] qFilters = new QFilter[]{qFilter};
        DynamicObject[] erRelDys = help.query("id,empposrel.id",qFilters);
        if(erRelDys == null || erRelDys.length < 1){
            return erFileMap;
        }
        for(DynamicObject dy : erRelDys){
            erFileMap.put(dy.getLong("id"),dy.getLong("empposrel.id"));
        }
        return erFileMap;
    }
}
