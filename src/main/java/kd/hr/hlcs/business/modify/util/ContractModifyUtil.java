/*
 * Carries out labor contract changes and drives the change bill's form pages. A submit marks each
 * source contract as changed, copies it into a new contract record with the edited fields applied
 * and a fresh number, links the copy through ERFileAndContractRelService and rewrites the person's
 * hers_empcontract ledger row. The batch path first saves or updates one sub bill per entry row
 * and one hlcs_modifyfield record per sub bill before doing this. The list of editable field keys
 * is shared through the hlcs app cache entry that getModifyFieldAndCache writes and several data
 * methods read, so that entry must be filled before they run. The remaining helpers set header
 * labels and button visibility by audit status, open and validate the embedded field page, export
 * Excel and read data locks.
 */
package kd.hr.hlcs.business.modify.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcs.business.service.ERFileAndContractRelService;

/**
 * 劳动合同变更工具类
 */
public class ContractModifyUtil {

    /**
     * Holds only static helpers, so the private constructor keeps it from being instantiated.
     */
    private ContractModifyUtil() {

    }

    private static final Log LOGGER = LogFactory.getLog(ContractModifyUtil.class);
    // 劳动合同状态值-已失效
    private static final String LABOR_CONRACT_STATUS_INVALID = "-3";
    /**
     * "3" is used both as the contract's new status and as its source state. Change the two
     * constants together.
     */
    // 劳动合同状态值-已变更
    private static final String LABOR_CONRACT_NEW_STATUS_CHANGE = "3";
    //来源状态值-已变更
    private static final String SOURCE_STATE_CHANGE = "3";

    /**
     * 批量提交并生效
     */
    public static void submitAndEffectBatch(DynamicObject modifyObj) {
        // requiresNew opens a separate transaction, so the sub bill, modify-field, status and
        // new-contract writes below succeed or fail as one unit, independent of any transaction
        // the caller holds.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                // 先把子单据的值保存了
                DynamicObject[] entryObjs = saveContractModSinBill(modifyObj);
                // 查找单据体数据
                DynamicObjectCollection collection = modifyObj.getDynamicObjectCollection("entryentity");
                // 查询变更字段
                String modifyFieldStr = HRAppCache.get("hlcs").get("hlcs_modifyfieldinitModifyPageCache", String.class);
                // Field keys written by getModifyFieldAndCache; entry rows carry the new value of
                // each field under the key plus the suffix _modify.
                List<String> modifyFieldList = SerializationUtils.fromJsonString(modifyFieldStr, List.class);
                //保存之后的子单据
                Set<String> changedModifyField = new HashSet<>();
                for (DynamicObject sinBillObj : entryObjs) {
                    for (DynamicObject entryRow : collection) {
                        long newId = sinBillObj.getLong("contract.id");
                        long oldId = entryRow.getLong("contract.id");
                        // Pairs each returned row with the entry row for the same contract id; the
                        // nested loop costs rows times rows, e.g. 50 rows give 2500 comparisons.
                        if (newId != oldId) {
                            continue;
                        }
                        for (String modifyField : modifyFieldList) {
                            // A non-null _modify value is copied onto the plain field key, where
                            // saveModifyFieldBatch reads it; e.g. enddate_modify holding a date
                            // sets enddate and adds enddate to changedModifyField.
                            Object modify = entryRow.get(modifyField + "_modify");
                            if (null != modify) {
                                changedModifyField.add(modifyField);
                                sinBillObj.set(modifyField, modify);
                            }
                        }
                        sinBillObj.set("contract", entryRow.get("contract"));
                    }
                }
                // Order matters: modify-field records must be saved before insertNewRecordBatch
                // reads them back by modsinbill, and the source contracts are marked before their
                // copies are built from them.
                saveModifyFieldBatch(entryObjs, new ArrayList<>(changedModifyField));
                updateStatusBatch(entryObjs);
                insertNewRecordBatch(entryObjs);
            } catch (Exception e) {
                //事务出现异常需要回滚事务
                tx.markRollback();
                // Rollback is marked before the handle closes, so a failure in any step undoes the
                // earlier writes of this transaction; the exception is then rethrown unchanged
                // after logging.
                LOGGER.error("ContractModifyUtil.submitAndEffectBatch(..) error", e);
                throw e;
            }
        }
    }

    /**
     * 保存变更字段
     */
    public static Boolean saveModifyField(DynamicObject[] modifyFields) {
        // true unless the save operation reports failure or throws KDBizException; other exception
        // types are not caught here and leave the method.
        Boolean isSuccess = true;
        // TX.required joins a transaction already open on the thread, such as the one from
        // submitAndEffectSingle, and opens its own otherwise.
        try (TXHandle txHandle = TX.required()) {
            try {
                OperationServiceImpl opImpl = new OperationServiceImpl();
                OperateOption operateOption = OperateOption.create();
                // Runs the entity's save operation in-process instead of a direct write; the
                // result is checked as well as exceptions because a save can fail without
                // throwing.
                OperationResult operationResult = opImpl.localInvokeOperation("save", modifyFields, operateOption);
                if (!operationResult.isSuccess()) {
                    txHandle.markRollback();
                    isSuccess = false;
                }
            } catch (KDBizException e) {
                isSuccess = false;
                txHandle.markRollback();
                LOGGER.error("ContractModifyUtil.saveModifyField(..) sync error", e);
            }
        }
        return isSuccess;
    }

    /**
     * 单个提交并生效
     */
    public static void submitAndEffectSingle(DynamicObject modifyObj, DynamicObject modifyFieldObj) {
        // Same all-or-nothing scheme as submitAndEffectBatch, for one person: save the
        // modify-field record, then mark the source contract and create its copy.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                // 保存变更字段
                if (!saveModifyField(new DynamicObject[]{modifyFieldObj})) {
                    throw new KDBizException(ResManager.loadKDString("变更字段保存失败", "ContractModifyUtil_4", "hr-hlcs-business"));
                }
                updateStatusSingle(modifyObj);
                // The modify-field record is passed in directly instead of being queried back by
                // sub bill id as in the batch path.
                insertNewRecordSingle(modifyObj, modifyFieldObj);
            } catch (Exception e) {
                //事务出现异常需要回滚事务
                tx.markRollback();
                LOGGER.error("ContractModifyUtil.submitAndEffectSingle(..) error", e);
                throw e;
            }
        }
    }

    /**
     * 批量情况下修改原始合同状态
     */
    public static void updateStatusBatch(DynamicObject[] entryObjs) {
        // Each object contributes its contract.id; a contract named twice is still matched only
        // once by the in filter.
        List<Long> contractIdList = new ArrayList<>(entryObjs.length);
        for (DynamicObject entryObj : entryObjs) {
            contractIdList.add(entryObj.getLong("contract.id"));
        }
        // Empty input returns before any query is made.
        if (contractIdList.isEmpty()) {
            return;
        }
        // hlcs_laborcontractsource holds the contracts being changed; the same entity later
        // receives their new copies.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
        // Loads only the two properties that are changed below.
        DynamicObject[] contractObjects = serviceHelper.query("status,newstatus", new QFilter[]{new QFilter("id", "in", contractIdList)});
        if (null != contractObjects && contractObjects.length > 0) {
            for (DynamicObject contractObject : contractObjects) {
                // The source contract gets the invalid status and is flagged as changed; its
                // replacement is created by insertNewRecordBatch or insertNewRecordSingle.
                contractObject.set("status", LABOR_CONRACT_STATUS_INVALID);
                contractObject.set("newstatus", LABOR_CONRACT_NEW_STATUS_CHANGE);
            }
            serviceHelper.update(contractObjects);
        }
    }


    /**
     * 单人修改原始合同状态
     */
    public static void updateStatusSingle(DynamicObject modifyObj) {
        // Wraps the object so single and batch submits share one status path; the object must
        // expose contract.id.
        updateStatusBatch(new DynamicObject[]{modifyObj});
    }

    /**
     * 批量情况下插入生成新的合同信息
     */
    public static void insertNewRecordBatch(DynamicObject[] entryObjs) {
        String modifyFieldStr = HRAppCache.get("hlcs").get("hlcs_modifyfieldinitModifyPageCache", String.class);
        List<String> modifyFieldList = SerializationUtils.fromJsonString(modifyFieldStr, List.class);
        // Current organization id, passed to the code rule service as text when numbering each
        // copy.
        Long orgId = RequestContext.get().getOrgId();
        List<Long> modifySinBillIdList = new ArrayList<>(entryObjs.length);
        List<Long> contractIdList = new ArrayList<>(entryObjs.length);
        // contractIdList and modifySinBillIdList are parallel: index i holds the contract id and
        // sub bill id of entry i, which the lookup further down relies on.
        for (DynamicObject entryObj : entryObjs) {
            contractIdList.add(entryObj.getLong("contract.id"));
            modifySinBillIdList.add(entryObj.getLong("id"));
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
        HRBaseServiceHelper help = new HRBaseServiceHelper("hlcs_modifyfield");
        // Loads modsinbill plus every cached field for all sub bills in one query; records are
        // matched to copies in memory below.
        DynamicObject[] modifyfieldObjs = help.query("modsinbill," + String.join(",", modifyFieldList), new QFilter[]{new QFilter("modsinbill", "in", modifySinBillIdList)});
        DynamicObject[] contractObjs = new DynamicObject[entryObjs.length];
        // Loads the full source contracts; each copy finds its sub bill through its own source id
        // rather than by position in this array.
        DynamicObject[] laborContractObjs = serviceHelper.loadDynamicObjectArray(contractIdList.stream().toArray(Object[]::new));
        int contractLength = laborContractObjs.length;

        // When none of the contracts load, no copy, relation or ledger write happens.
        if (contractLength > 0) {
            Map<Long, String> contractNumMap = new HashMap<>(contractLength * 2);
            // Ids are reserved in one call, one per loaded contract, and consumed by loop index.
            long[] ids = ORM.create().genLongIds("hlcs_laborcontractsource", contractLength);
            for (int index = 0; index < contractLength; index++) {
                DynamicObject laborContractObj = laborContractObjs[index];
                DynamicObject contractObj = serviceHelper.generateEmptyDynamicObject();
                DataEntityPropertyCollection properties = laborContractObj.getDataEntityType().getProperties();
                // Copies every property of the source, including id and number, which are
                // overwritten right after.
                for (IDataEntityProperty propertie : properties) {
                    String fieldKey = propertie.getName();
                    contractObj.set(fieldKey, laborContractObj.get(fieldKey));
                }
                Long contractId = ids[index];
                contractObj.set("id", contractId);
                // sourcecontract links the copy back to the contract that updateStatusBatch marked
                // invalid.
                contractObj.set("sourcecontract", laborContractObj.getLong("id"));
                // Each copy gets its own number from the code rule; contractNumMap keeps it by new
                // contract id so syncContractFile can write it to the ledger.
                String number = CodeRuleServiceHelper.getNumber("hlcs_laborcontractsource", serviceHelper.generateEmptyDynamicObject(), orgId + "");
                contractNumMap.put(contractId, number);
                contractObj.set("number", number);
                // Each copy takes the modify-field record of the sub bill of its own source contract.
                long modSinBillId = modifySinBillIdList.get(contractIdList.indexOf(laborContractObj.getLong("id")));
                // Trace: contractIdList [101, 205] and modifySinBillIdList [9001, 9002]; a loaded
                // contract 205 has index 1, so its record is the one whose modsinbill.id is 9002.
                // No match leaves all copied values unchanged.
                DynamicObject modifyfieldObj = Arrays.stream(modifyfieldObjs).filter(o -> o.getLong("modsinbill.id") == modSinBillId).findFirst().orElse(null);
                //进行修改字段的处理
                if (null != modifyfieldObj) {
                    for (String modifyField : modifyFieldList) {
                        Object value = modifyfieldObj.get(modifyField);
                        if (null != value) {
                            // Null values and values whose text is 0 are skipped, so the copy
                            // keeps the source contract's value for those fields.
                            if (!HRStringUtils.equals("0", value + "")) {
                                contractObj.set(modifyField, value);
                            }
                        }
                        // Only when enddate is among the cached fields is the status recomputed
                        // here; e.g. an end date earlier than the current moment gives the invalid
                        // status, otherwise the status becomes 1.
                        if ("enddate".equals(modifyField)) {
                            Date now = new Date();
                            Date endDate = (Date) value;
                            if (null != endDate && endDate.before(now)) {
                                contractObj.set("status", LABOR_CONRACT_STATUS_INVALID);
                            } else {
                                contractObj.set("status", "1");
                            }
                        }
                    }
                }
                // Every copy, whatever fields changed, is flagged as changed and records the
                // changed source state.
                contractObj.set("newstatus", LABOR_CONRACT_NEW_STATUS_CHANGE);
                contractObj.set("sourcestate", SOURCE_STATE_CHANGE);
                contractObjs[index] = contractObj;
            }
            // Saved before the relation and ledger steps, which work with the new ids.
            serviceHelper.save(contractObjs);
            ERFileAndContractRelService.getInstance().contractChangeRel(contractObjs);
            syncContractFile(contractObjs,contractNumMap);
        }
    }

    /**
     * 同步到合同台账
     */
    private static void syncContractFile(DynamicObject[] signBills,Map<Long, String> contractNumMap) {
        // Null or empty input returns without touching the ledger.
        if (signBills == null || signBills.length < 1) {
            return;
        }
        DynamicObject[] contractInfos = new DynamicObject[signBills.length];
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_empcontract");
        int i = 0;
        for (DynamicObject dy : signBills) {
            long billId = dy.getLong("id");
            // The person can be held as a loaded object or as a bare id, so a missing or zero
            // person.id falls back to reading the person property directly.
            Long personId = dy.getLong("person.id");
            if (personId == null || personId == 0L) {
                Object personDy = dy.get("person");
                if (personDy instanceof DynamicObject) {
                    personId = ((DynamicObject) personDy).getLong("id");
                }
                if (personDy instanceof Long) {
                    personId = (Long) personDy;
                }
            }
            QFilter personFilter = new QFilter("person.id", "=", personId);
            // Loads the ledger row matched by person alone; a row must already exist for the
            // person, since it is modified without a null check.
            DynamicObject contractDy = help.loadDynamicObject(personFilter);
            setContractFile(dy, contractDy);
            // Looked up by the new contract id, giving the number generated when the copy was
            // created.
            contractDy.set("contractnumber", contractNumMap.get(billId));
            contractInfos[i] = contractDy;
            i++;
        }
        // One update writes all ledger rows after every person has been resolved.
        help.update(contractInfos);
    }

    /**
     * 从劳动合同那边复制过来的值会比较多，需要梳理出需要的值通用于批量以及单个变更
     */
    private static void setContractFile(DynamicObject fromDy, DynamicObject toDy) {
        // now and sysCurrentTime are separate instants taken a moment apart; signdate uses the
        // first, the audit times the second.
        Date now = new Date();
        // The current user becomes both creator and modifier, replacing the values the ledger row
        // held.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        Date sysCurrentTime = new Date();
        toDy.set("creator", userId);
        toDy.set("createtime", sysCurrentTime);
        toDy.set("modifier", userId);
        toDy.set("modifytime", sysCurrentTime);
        toDy.set("person", fromDy.get("person"));
        toDy.set("employee", fromDy.get("employee"));
        toDy.set("startdate", fromDy.get("startdate"));
        toDy.set("enddate", fromDy.get("enddate"));
        toDy.set("signdate", now);
        // contracttype is always set to the fixed id 1010, whatever the source contract holds.
        toDy.set("contracttype", 1010L);
        // The planned termination date starts equal to enddate; the term type comes from limittype
        // and the length from limit.
        toDy.set("preterminationdate", fromDy.get("enddate"));
        toDy.set("contractterm", fromDy.get("limittype"));
        toDy.set("partya", fromDy.get("partya"));
        toDy.set("length", fromDy.get("limit"));
        toDy.set("islatest", Boolean.TRUE);
        String contractStatus = fromDy.getString("status");
        String status = null;
        // Status mapping: the contract's invalid value becomes 2 on the ledger and any other value
        // is copied as is; e.g. 1 stays 1.
        if (LABOR_CONRACT_STATUS_INVALID.equals(contractStatus)) {
            status = "2";
        } else {
            status = contractStatus;
        }
        toDy.set("status", status);
    }

    /**
     * 单个情况下插入生成新的合同信息
     */
    public static void insertNewRecordSingle(DynamicObject modSinBillObj, DynamicObject modifyfieldObject) {
        Long orgId = RequestContext.get().getOrgId();
        Long contractId = modSinBillObj.getLong("contract.id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hlcs_laborcontractsource");
        // Reads the full source contract; if it does not exist, nothing is created and no error is
        // raised.
        DynamicObject laborContractObj = serviceHelper.queryOne(contractId);
        if (null != laborContractObj) {
            DynamicObject contractObj = serviceHelper.generateEmptyDynamicObject();
            DataEntityPropertyCollection properties = laborContractObj.getDataEntityType().getProperties();
            for (IDataEntityProperty propertie : properties) {
                String fieldKey = propertie.getName();
                contractObj.set(fieldKey, laborContractObj.get(fieldKey));
            }
            Map<Long, String> contractNumMap = new HashMap<>();
            // A single id is reserved for the copy and keys the number map that syncContractFile
            // reads.
            Long pkId = ORM.create().genLongId("hlcs_laborcontractsource");
            contractObj.set("id", pkId);
            //进行修改字段的处理
            String modifyFieldStr = HRAppCache.get("hlcs").get("hlcs_modifyfieldinitModifyPageCache", String.class);
            List<String> modifyFieldList = SerializationUtils.fromJsonString(modifyFieldStr, List.class);
            // Set only when a usable enddate is applied; otherwise the copy's status is forced to
            // 1 further down.
            boolean endDateChanged = false;
            // A null modifyfieldObject leaves all copied values in place.
            if (null != modifyfieldObject) {
                for (String modifyField : modifyFieldList) {
                    Object value = modifyfieldObject.get(modifyField);
                    if (null != value) {
                        if (!HRStringUtils.equals("0", value + "")) {
                            contractObj.set(modifyField, value);
                            if ("enddate".equals(modifyField)) {
                                Date now = new Date();
                                Date endDate = (Date) value;
                                endDateChanged = true;
                                // An applied end date earlier than the current moment gives the
                                // invalid status, any later date gives 1.
                                if (endDate.before(now)) {
                                    contractObj.set("status", LABOR_CONRACT_STATUS_INVALID);
                                } else {
                                    contractObj.set("status", "1");
                                }
                            }
                        }
                    }
                }
            }
            contractObj.set("sourcecontract", contractId);
            String number = CodeRuleServiceHelper.getNumber("hlcs_laborcontractsource", serviceHelper.generateEmptyDynamicObject(), orgId + "");
            contractNumMap.put(pkId, number);
            contractObj.set("number", number);
            // Together with the branch above, this means the copy's status is always set here and
            // never kept from the source contract.
            if (!endDateChanged) {
                contractObj.set("status", "1");
            }
            contractObj.set("newstatus", LABOR_CONRACT_NEW_STATUS_CHANGE);
            contractObj.set("sourcestate", SOURCE_STATE_CHANGE);
            // createtime is set to now instead of keeping the creation time copied from the source
            // contract.
            contractObj.set("createtime", new Date());
            serviceHelper.saveOne(contractObj);
            ERFileAndContractRelService.getInstance().contractChangeRel(new DynamicObject[]{contractObj});
            syncContractFile(new DynamicObject[]{contractObj},contractNumMap);
        }
    }

    /**
     * 循环单据体的时候保存劳动合同变更子单据的数据，如果存在的话直接更新，不存在直接新增
     */
    public static DynamicObject[] saveContractModSinBill(DynamicObject modifyObj) {
        String modifyFieldStr = HRAppCache.get("hlcs").get("hlcs_modifyfieldinitModifyPageCache", String.class);
        List<String> modifyFieldList = SerializationUtils.fromJsonString(modifyFieldStr, List.class);
        // Sub bills belong to this change bill through contractmodbill, which holds this id.
        Long contractModbill = modifyObj.getLong("id");
        DynamicObjectCollection collection = modifyObj.getDynamicObjectCollection("entryentity");
        DynamicObject[] entryObjs = new DynamicObject[collection.size()];
        HRBaseServiceHelper help = new HRBaseServiceHelper("hlcs_contractmodsinbill");
        // Loads the existing sub bills with the listed columns plus all cached fields; a non-empty
        // result means sub bills already exist for this bill and are updated rather than
        // recreated.
        DynamicObject[] sinBillObjs = help.query("id,auditstatus,contractstatus,person,position,company,adminorg,job,partyunitleader,billstatus,address,"
                + "telephone,fax,credentialstype,cardnumber, phonenumber,email,homeaddress, homepostcode,org,eventeffectdate," + String.join(",", modifyFieldList),
                new QFilter[]{new QFilter("contractmodbill", "=", contractModbill)});
        if (sinBillObjs.length > 0) {
            Date now = new Date();
            for (DynamicObject sinBillObj : sinBillObjs) {
                // Existing sub bills get audit and bill status C, contract status 1 and an
                // effective date of now, the same values new sub bills receive below.
                sinBillObj.set("auditstatus", "C");
                sinBillObj.set("billstatus", "C");
                sinBillObj.set("contractstatus", "1");
                sinBillObj.set("eventeffectdate", now);
            }
            DynamicObject[] objects = (DynamicObject[]) help.update(sinBillObjs);
            int collectionSize = collection.size();
            for (DynamicObject o : objects) {
                Long person = o.getLong("person.id");
                // Existing sub bills are matched to entry rows by person id. The result slot uses
                // the row's index, so the returned array follows entry order.
                for (int i = 0; i < collectionSize; i++) {
                    DynamicObject entryObj = collection.get(i);
                    Long entryPerson = entryObj.getLong("person.id");
                    if (person.equals(entryPerson)) {
                        entryObj.set("id", o.getLong("id"));
                        entryObjs[i] = entryObj;
                        break;
                    }
                }
            }
            // A row with no sub bill yet, such as one added after the first submit, gets a new one.
            for (int i = 0; i < collectionSize; i++) {
                if (null == entryObjs[i]) {
                    // Wraps the single row in its own collection so saveNewContractModSinBill
                    // creates exactly one sub bill and returns the row as element 0; e.g. rows for
                    // persons P1, P2, P3 with sub bills for P1 and P3 fill slots 0 and 2 above and
                    // slot 1 here.
                    DynamicObjectCollection newRow = new DynamicObjectCollection(collection.get(i).getDataEntityType());
                    newRow.add(collection.get(i));
                    entryObjs[i] = saveNewContractModSinBill(modifyObj, newRow, help, "C", "1")[0];
                }
            }
            return entryObjs;
        }
        // No sub bill exists yet, so every entry row gets a new one with audit status C and
        // contract status 1.
        return saveNewContractModSinBill(modifyObj, collection, help, "C", "1");
    }

    /**
     * Creates and saves one sub bill per row of collection, copying the row's properties and
     * stamping header values from the change bill. Returns the rows themselves, each with its id
     * set to the new sub bill id so callers can link modify-field records to it. auditstatus is
     * also written as billstatus, and only C sets the effective date.
     */
    public static DynamicObject[] saveNewContractModSinBill(DynamicObject modifyObj, DynamicObjectCollection collection, HRBaseServiceHelper help, String auditstatus, String contractstatus) {
        Object org = modifyObj.get("org");
        Long applier = modifyObj.getLong("applier");
        String batchNo = modifyObj.getString("batchno");
        Long contractModbill = modifyObj.getLong("id");
        String barCode = modifyObj.getString("barcode");
        int collectionSize = collection.size();
        DynamicObject[] objects = new DynamicObject[collectionSize];
        DynamicObject[] entryObjs = new DynamicObject[collectionSize];
        Long orgId = RequestContext.get().getOrgId();
        int index = -1;
        // Reserves all ids at once; index walks them in collection order, so objects and entryObjs
        // stay aligned with the rows.
        long[] ids = ORM.create().genLongIds("hlcs_contractmodsinbill", collectionSize);
        for (DynamicObject entryObj : collection) {
            index++;
            DynamicObject dynamicObject = help.generateEmptyDynamicObject();
            DataEntityPropertyCollection properties = entryObj.getDataEntityType().getProperties();
            for (IDataEntityProperty propertie : properties) {
                String key = propertie.getName();
                // Probing both sides first skips, with a log entry, any entry property the sub
                // bill entity lacks or that cannot be read, instead of failing the whole copy.
                try {
                    dynamicObject.get(key);
                    entryObj.get(key);
                } catch (Exception e) {
                    LOGGER.error("saveNewContractModSinBill(..) error", e);
                    continue;
                }
                dynamicObject.set(key, entryObj.get(key));
            }
            Long id = ids[index];
            dynamicObject.set("id", id);
            // Writing the id back onto the row is how callers learn which sub bill belongs to
            // which row.
            entryObj.set("id", id);
            DynamicObject personObj = entryObj.getDynamicObject("person");
            if (null != personObj) {
                dynamicObject.set("person", personObj);
                // The head image is taken from the person's headsculpture property.
                dynamicObject.set("personheadimage", personObj.get("headsculpture"));
            }
            dynamicObject.set("org", org);
            dynamicObject.set("applier", applier);
            dynamicObject.set("batchno", batchNo);
            dynamicObject.set("contractmodbill", contractModbill);
            // The number is generated from the filled object, so the rule can use the org, batch
            // and bill values already set on it.
            String billNo = CodeRuleServiceHelper.getNumber("hlcs_contractmodsinbill", dynamicObject, orgId + "");
            dynamicObject.set("billno", billNo);
            dynamicObject.set("barcode", barCode);
            dynamicObject.set("auditstatus", auditstatus);
            dynamicObject.set("billstatus", auditstatus);
            if (HRStringUtils.equals(auditstatus, "C")) {
                dynamicObject.set("eventeffectdate", new Date());
            }
            dynamicObject.set("contractstatus", contractstatus);
            objects[index] = dynamicObject;
            entryObjs[index] = entryObj;
        }
        // All new sub bills are saved in one call after the loop.
        help.save(objects);
        return entryObjs;
    }


    /**
     * Writes one hlcs_modifyfield record per entry row, keyed by modsinbill equal to the row id.
     * Existing records take the changed fields from the row and have every other cached field
     * cleared; rows without a record get a new one with only the changed fields set.
     * modifyFieldList is the changed subset, while the cache supplies the full list.
     */
    public static void saveModifyFieldBatch(DynamicObject[] entryObjs, List<String> modifyFieldList) {
        // Empty input returns before reading the cache or querying.
        if (entryObjs.length == 0) {
            return;
        }
        List<Long> modifyIdList = new ArrayList<>(entryObjs.length);
        for (DynamicObject dynamicObject : entryObjs) {
            modifyIdList.add(dynamicObject.getLong("id"));
        }
        String modifyFieldStr = HRAppCache.get("hlcs").get("hlcs_modifyfieldinitModifyPageCache", String.class);
        List<String> wholeModifyFieldList = SerializationUtils.fromJsonString(modifyFieldStr, List.class);
        HRBaseServiceHelper help = new HRBaseServiceHelper("hlcs_modifyfield");
        DynamicObject[] objects = help.query("modsinbill," + String.join(",", wholeModifyFieldList), new QFilter[]{new QFilter("modsinbill", "in", modifyIdList)});
        int modifyLen = objects.length;
        DynamicObject[] insertModifyDys = new DynamicObject[entryObjs.length];
        int index = -1;
        for (DynamicObject entryObj : entryObjs) {
            // Ids are compared as text on both sides, row id against modsinbill.id.
            String entryId = entryObj.getString("id");
            // The records found are updated, and a row whose sub bill has none yet gets a new one.
            boolean updated = false;
            if (modifyLen > 0) {
                for (DynamicObject dynamicObject : objects) {
                    String id = dynamicObject.getString("modsinbill.id");
                    if (entryId.equals(id)) {
                        for (String modifyField : wholeModifyFieldList) {
                            //循环判断是否存在变化
                            if (modifyFieldList.contains(modifyField)) {
                                dynamicObject.set(modifyField, entryObj.get(modifyField));
                            } else {
                                // A field outside the changed set ends up null even if a previous
                                // save stored a value for it.
                                dynamicObject.set(modifyField, null);
                            }
                        }
                        updated = true;
                        break;
                    }
                }
            }
            if (!updated) {
                index++;
                // insertModifyDys fills from slot 0 upward; index always points at the last filled
                // slot.
                insertModifyDys[index] = setInsertModifyFieldBatch(entryObj, help, modifyFieldList);
            }
        }
        if (modifyLen > 0) {
            help.update(objects);
        }
        if (index >= 0) {
            // Trims the array to the filled slots; e.g. three rows where one matched an existing
            // record leave index at 1, so two new records are saved.
            help.save(Arrays.copyOf(insertModifyDys, index + 1));
        }
    }

    /**
     * Builds an unsaved modify-field record linked to the row's id, which is the sub bill id, with
     * the listed fields copied from the row; the caller saves it.
     */
    public static DynamicObject setInsertModifyFieldBatch(DynamicObject entryObj, HRBaseServiceHelper help, List<String> modifyFieldList) {
        DynamicObject modifyObj = help.generateEmptyDynamicObject();
        modifyObj.set("modsinbill", entryObj.getLong("id"));
        for (String modifyField : modifyFieldList) {
            modifyObj.set(modifyField, entryObj.get(modifyField));
        }
        return modifyObj;
    }

    /**
     * Fills the edit-mode header labels with bill number, filler name and fill-in date from the
     * model. A missing date leaves the time label null and a missing filler leaves the name empty.
     */
    public static void setHeadPageEditValue(AbstractFormPlugin formPlugin) {
        IDataModel model = formPlugin.getView().getModel();
        Object fillinDate = model.getValue("fillindate");
        String fillinTime = (fillinDate == null) ? null : HRDateTimeUtils.formatDate((Date) fillinDate);
        DynamicObject filliner = (DynamicObject) model.getValue("filliner");
        String fillinName = "";
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }
        // 单据编号
        Label lblbillnoedit = formPlugin.getView().getControl("lblbillnoedit");
        // billno is cast to String, so the model value must be text or null.
        lblbillnoedit.setText((String) formPlugin.getView().getModel().getValue("billno"));
        // 填单人
        Label lblcreatoredit = formPlugin.getView().getControl("lblcreatoredit");
        lblcreatoredit.setText(fillinName);
        // 填单时间
        Label lblcreatetimeedit = formPlugin.getView().getControl("lblcreatetimeedit");
        lblcreatetimeedit.setText(fillinTime);
    }

    /**
     * View-mode counterpart of setHeadPageEditValue, with an extra organization label filled from
     * orgName.
     */
    public static void setHeadPageViewValue(AbstractFormPlugin formPlugin, String orgName) {
        IDataModel model = formPlugin.getView().getModel();
        Object fillinDate = model.getValue("fillindate");
        String fillinTime = (fillinDate == null) ? null : HRDateTimeUtils.formatDate((Date) fillinDate);
        DynamicObject filliner = (DynamicObject) model.getValue("filliner");
        String fillinName = "";
        if (null != filliner) {
            fillinName = filliner.getString("name");
        }
        // 单据编号
        Label lblbillnoview = formPlugin.getView().getControl("lblbillnoview");
        lblbillnoview.setText((String) formPlugin.getView().getModel().getValue("billno"));
        //所属组织
        Label lblorgview = formPlugin.getView().getControl("lblorgview");
        lblorgview.setText(orgName);
        // 填单人
        Label lblcreatorview = formPlugin.getView().getControl("lblcreatorview");
        lblcreatorview.setText(fillinName);
        // 填单时间
        Label lblcreatetimeview = formPlugin.getView().getControl("lblcreatetimeview");
        lblcreatetimeview.setText(fillinTime);
    }


    /**
     * Toggles toolbar buttons on the edit page by audit status and does nothing unless the current
     * form is hlcs_contractmodbill; statuses not listed leave visibility unchanged.
     */
    public static void setVisibleButtonEdit(AbstractFormPlugin formPlugin, String auditStatus) {
        String formId = formPlugin.getView().getFormShowParameter().getFormId();
        if (HRStringUtils.isEmpty(formId) || !HRStringUtils.equals(formId, "hlcs_contractmodbill")) {
            return;
        }
        // An empty status takes the else branch, which hides unsubmit, print, refresh and invalid.
        if (!HRStringUtils.isEmpty(auditStatus)) {
            switch (auditStatus) {
                case "A":
                    formPlugin.getView().setVisible(true, "bar_save", "bar_submit", "btnsubmitandeffect", "bar_edit", "bar_modify");
                    formPlugin.getView().setVisible(false, "btninvalid", "btnunsubmit", "btnprint", "btnrefresh");
                    break;
                case "B":
                    // Only submit and print are hidden; every other button keeps the visibility it
                    // already had.
                    formPlugin.getView().setVisible(false, "bar_submit", "btnprint");
                    break;
                case "C":
                    formPlugin.getView().setVisible(true, "btnprint");
                    formPlugin.getView().setVisible(false, "bar_edit", "bar_modify", "bar_save", "bar_submit", "btnsubmitandeffect", "btnrefresh");
                    break;
                case "F":
                    // Across the two calls F hides all nine buttons this method handles.
                    formPlugin.getView().setVisible(false, "bar_save", "bar_submit", "btnsubmitandeffect", "btnrefresh");
                    formPlugin.getView().setVisible(false, "btninvalid", "btnunsubmit", "bar_edit", "bar_modify", "btnprint");
                    break;
                case "G":
                    formPlugin.getView().setVisible(true, "bar_save", "bar_submit", "btninvalid", "btnrefresh");
                    break;
                default:
                    break;
            }
        } else {
            formPlugin.getView().setVisible(false, "btnunsubmit", "btnprint", "btnrefresh", "btninvalid");
        }
    }


    /**
     * View-page variant that also consults contractStatus when the audit status is C. auditStatus
     * must not be null: unlike setVisibleButtonEdit there is no empty check, and a switch on a
     * null String throws NullPointerException.
     */
    public static void setVisibleButtonSingleView(AbstractFormPlugin formPlugin, String auditStatus, String contractStatus) {
        String formId = formPlugin.getView().getFormShowParameter().getFormId();
        if (HRStringUtils.isEmpty(formId) || !HRStringUtils.equals(formId, "hlcs_contractmodbill")) {
            return;
        }
        switch (auditStatus) {
            case "A":
                formPlugin.getView().setVisible(true, "bar_save", "bar_submit", "btnsubmitandeffect");
                formPlugin.getView().setVisible(false, "btninvalid", "btnunsubmit", "btnprint", "btnrefresh");
                break;
            case "B":
                formPlugin.getView().setVisible(true, "btnunsubmit", "btninvalid");
                formPlugin.getView().setVisible(false, "bar_submit", "btnprint", "bar_edit", "bar_modify", "btnsubmitandeffect",
                        "btnrefresh");
                break;
            case "C":
                // Calls apply in order, so the last one naming a control decides: the second call
                // hides everything listed, then contract status 0 re-shows invalid and print, 1
                // re-shows only print, and any other value leaves them all hidden.
                formPlugin.getView().setVisible(true, "btninvalid", "btnrefresh");
                formPlugin.getView().setVisible(false, "bar_submit", "btninvalid", "bar_edit", "bar_modify", "btnprint", "btnrefresh",
                        "btnsubmitandeffect", "btnunsubmit");
                if (HRStringUtils.equals("0", contractStatus)) {
                    formPlugin.getView().setVisible(true, "btninvalid", "btnprint");
                    formPlugin.getView().setVisible(false, "btnrefresh");
                } else if (HRStringUtils.equals("1", contractStatus)) {
                    formPlugin.getView().setVisible(true, "btnprint");
                    formPlugin.getView().setVisible(false, "bar_submit", "btninvalid", "btnrefresh", "bar_edit", "bar_modify", "btnsubmitandeffect");
                }
                break;
            // D and E produce the same visibility.
            case "D":
                formPlugin.getView().setVisible(true, "btninvalid");
                formPlugin.getView().setVisible(false, "btnunsubmit", "btnrefresh");
                break;
            case "E":
                formPlugin.getView().setVisible(true, "btninvalid");
                formPlugin.getView().setVisible(false, "btnunsubmit", "btnrefresh");
                break;
            case "F":
                formPlugin.getView().setVisible(false, "bar_save", "bar_submit", "btnsubmitandeffect");
                formPlugin.getView().setVisible(false, "btninvalid", "btnunsubmit", "bar_edit", "bar_modify", "btnprint", "btnrefresh");
                break;
            case "G":
                formPlugin.getView().setVisible(true, "bar_save", "bar_submit", "btninvalid", "btnrefresh");
                break;
            default:
                break;
        }
    }

    /**
     * 查看批量时候的按钮分块
     */
    public static void setVisibleButtonBatchView(AbstractFormPlugin formPlugin, String auditStatus, String contractStatus) {
        String formId = formPlugin.getView().getFormShowParameter().getFormId();
        if (HRStringUtils.isEmpty(formId) || !HRStringUtils.equals(formId, "hlcs_contractmodbill")) {
            return;
        }
        // auditStatus must not be null, for the same reason as in setVisibleButtonSingleView.
        switch (auditStatus) {
            case "A":
                formPlugin.getView().setVisible(true, "bar_save", "bar_submit", "btnsubmitandeffect", "btnrefresh");
                formPlugin.getView().setVisible(false, "btninvalid", "btnunsubmit", "btnrefresh");
                break;
            case "B":
                formPlugin.getView().setVisible(true, "btnunsubmit", "btninvalid");
                formPlugin.getView().setVisible(false, "bar_submit", "bar_edit", "bar_modify", "btnsubmitandeffect", "btnrefresh");
                break;
            case "C":
                // Differs from the single view in that print stays hidden for every contract
                // status; status 0 re-shows only invalid.
                formPlugin.getView().setVisible(true, "btninvalid", "btnrefresh");
                formPlugin.getView().setVisible(false, "bar_submit", "btninvalid", "bar_edit", "bar_modify", "btnprint", "btnrefresh",
                        "btnsubmitandeffect", "btnunsubmit");
                if (HRStringUtils.equals("0", contractStatus)) {
                    formPlugin.getView().setVisible(true, "btninvalid");
                    formPlugin.getView().setVisible(false, "btnrefresh");
                } else if (HRStringUtils.equals("1", contractStatus)) {
                    formPlugin.getView().setVisible(false, "bar_submit", "btninvalid", "btnrefresh", "bar_edit", "bar_modify",
                            "btnsubmitandeffect");
                }
                break;
            case "D":
                formPlugin.getView().setVisible(true, "btninvalid");
                formPlugin.getView().setVisible(false, "btnunsubmit", "btnrefresh");
                break;
            case "E":
                formPlugin.getView().setVisible(true, "btninvalid");
                formPlugin.getView().setVisible(false, "btnunsubmit", "btnrefresh");
                break;
            case "F":
                formPlugin.getView().setVisible(false, "bar_save", "bar_submit", "btnsubmitandeffect");
                formPlugin.getView().setVisible(false, "btninvalid", "btnunsubmit", "bar_edit", "bar_modify", "btnprint", "btnrefresh");
                break;
            case "G":
                formPlugin.getView().setVisible(true, "bar_save", "bar_submit", "btninvalid", "btnrefresh");
                break;
            default:
                break;
        }
    }


    /**
     * 显示劳动合同变更的变更字段页面
     */
    public static void showFieldChangePage(AbstractFormPlugin plugin, IPageCache pageCache, String pageKey, Object modifyPKId, List<String> visibleList, OperationStatus operationStatus) {
        IFormView view = plugin.getView();
        BaseShowParameter formShowParameter = new BaseShowParameter();
        // The field page is embedded in the fieldpanel container of the current view rather than
        // opened as a separate window.
        formShowParameter.getOpenStyle().setTargetKey("fieldpanel");
        formShowParameter.setFormId(pageKey);
        // Stores the child page id under the parent page id plus _modify, the key
        // validatorModifyPage uses to find this page; the id is taken from the show parameter
        // before showForm runs.
        pageCache.put(view.getPageId() + "_modify", formShowParameter.getPageId());
        // Null values leave the show parameter's own defaults in place.
        if (null != modifyPKId) {
            formShowParameter.setPkId(modifyPKId);
        }
        if (null != operationStatus) {
            formShowParameter.setStatus(operationStatus);
        }
        // ismodifysinbill is unboxed to a primitive boolean, so the model value must not be null.
        boolean isModifySinBill = (boolean) view.getModel().getValue("ismodifysinbill");
        // The visible field list and the flag reach the child page as custom parameters.
        formShowParameter.setCustomParam("visible_field", visibleList);
        formShowParameter.setCustomParam("ismodifysinbill", isModifySinBill);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.setSendToClient(false);
        view.showForm(formShowParameter);
    }

    /**
     * 导出excel
     */
    public static Boolean exportExcel(IFormView iFormView, List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String excelName) {
        // Returns false only on IOException; an empty URL returns true without offering any
        // download.
        boolean isSuccess = true;
        try {
            String exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);

            if (!HRStringUtils.isEmpty(exportUrl)) {
                IClientViewProxy clientViewProxy = iFormView.getService(IClientViewProxy.class);
                // The client receives a download action pointing at the generated file.
                clientViewProxy.addAction("download", exportUrl);
            }
        } catch (IOException e) {
            LOGGER.error("ContractModifyUtil exportExcel(..) IOException", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 对map进行排序
     */
    public static List<HRExportHeadObject> sortMapByAsc(Map<Integer, HRExportHeadObject> dateMap) {
        // Returns the values ordered by ascending integer key; e.g. keys 3, 1, 2 give the values
        // for 1, 2, 3, and forEachOrdered keeps that order while adding.
        List<HRExportHeadObject> excelHeader = new ArrayList<>();
        dateMap.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEachOrdered(x -> excelHeader.add(x.getValue()));
        return excelHeader;
    }

    /**
     * 通过人员获取是否存在已经存在进行中的劳动合同变更单
     */
    public static String isExistModifyRecorded(String person) {
        // Looks for this person's sub bills whose audit status is outside the listed set; the
        // first match's bill number goes into the localized message, and null means none was
        // found. The order of the query result decides which number is shown.
        HRBaseServiceHelper help = new HRBaseServiceHelper("hlcs_contractmodsinbill");
        DynamicObject[] sinBillObjs = help.query("id,auditstatus,contractstatus,person,billno", new QFilter[]{
                new QFilter("person.id", "=", person), new QFilter("auditstatus", "not in", new String[]{"A", "F", "C", "G", "LD"})
        });
        if (sinBillObjs.length > 0) {
            return String.format(ResManager.loadKDString("该员工当前已有进行中的劳动合同变更单%s，不可重复发起劳动合同变更，请重新选择!", "ContractModifyUtil_0", "hr-hlcs-business"), sinBillObjs[0].getString("billno"));
        }
        return null;
    }

    /**
     * 校验变更页面是否合理，变更字段有没有填写内容
     */
    public static String validatorModifyPage(AbstractFormPlugin formPlugin, IPageCache pageCache) {
        // The id was stored by showFieldChangePage; without it no field page was opened, so the
        // user is asked to add fields.
        String modifyPageId = pageCache.get(formPlugin.getView().getPageId() + "_modify");
        if (HRStringUtils.isEmpty(modifyPageId)) {
            return ResManager.loadKDString("请添加变更字段", "ContractModifyUtil_1", "hr-hlcs-business");
        }
        String msg = null;
        IFormView modifyPageView = formPlugin.getView().getView(modifyPageId);
        // If the child view cannot be found, an empty string is returned rather than null or a
        // message.
        if (null == modifyPageView) {
            return "";
        }
        // 变更字段值
        IDataModel model = modifyPageView.getModel();
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        // visible_field is read from this page cache as a JSON list; a missing entry also asks the
        // user to add fields.
        String modifyCache = pageCache.get("visible_field");
        if (HRStringUtils.isEmpty(modifyCache)) {
            return ResManager.loadKDString("请添加变更字段", "ContractModifyUtil_1", "hr-hlcs-business");
        }
        List<String> visibleList = SerializationUtils.fromJsonString(modifyCache, List.class);
        String modifyFieldStr = HRAppCache.get("hlcs").get("hlcs_modifyfieldinitModifyPageCache", String.class);
        List<String> modifyFieldList = SerializationUtils.fromJsonString(modifyFieldStr, List.class);
        // Every cached field that can be read and holds a value other than null or 0 adds panel
        // plus its key to visibleList, so filled fields count as chosen even when not listed.
        for (String modifyField : modifyFieldList) {
            // Reading a field the child model lacks throws; such fields are logged and skipped.
            try {
                model.getValue(modifyField);
            } catch (Exception e) {
                LOGGER.error(ResManager.loadKDString("页面未在载入，无法使用IdataModel！", "ContractModifyUtil_2", "hr-hlcs-business"), e);
                continue;
            }
            Object value = model.getValue(modifyField);
            if (null != value && !HRStringUtils.equals("0", value + "")) {
                visibleList.add("panel" + modifyField);
            }
        }
        // Still empty at this point means no field was chosen or filled.
        if (visibleList.isEmpty()) {
            return ResManager.loadKDString("请添加变更字段", "ContractModifyUtil_1", "hr-hlcs-business");
        }
        for (IDataEntityProperty propertie : properties) {
            String fieldKey = propertie.getName();
            try {
                model.getValue(fieldKey);
            } catch (Exception e) {
                LOGGER.error(ResManager.loadKDString("页面未在载入，无法使用IdataModel！", "ContractModifyUtil_2", "hr-hlcs-business"), e);
                continue;
            }
            // Only properties whose panel is named in visibleList are checked. The first one that
            // is null or "0" stops the loop with a message.
            if (!visibleList.contains("panel" + fieldKey)) {
                continue;
            }
            Object value = model.getValue(fieldKey);
            if (value == null || HRStringUtils.equals("0", value + "")) {
                msg = ResManager.loadKDString("请填写变更字段内容", "ContractModifyUtil_3", "hr-hlcs-business");
                break;
            }
        }
        // null means the page is valid; any non-null text is a message for the user.
        return msg;
    }

    /**
     * Collects the keys of field editors placed one level inside child containers of
     * panelmodifyfield on the child page and caches them as JSON; editors placed directly in the
     * panel or nested deeper are not collected. An empty page id caches an empty list.
     */
    public static List<String> getModifyFieldAndCache(String modifyPageId, AbstractFormPlugin plugin) {
        List<String> modifyFieldList = new ArrayList<>();
        if (!HRStringUtils.isEmpty(modifyPageId)) {
            IFormView modifyPageView = plugin.getView().getView(modifyPageId);
            Container flexpanelAp = modifyPageView.getControl("panelmodifyfield");
            for (Control control : flexpanelAp.getItems()) {
                if (control instanceof Container) {
                    Container childFlexPanel = (Container) control;
                    for (Control childControl : childFlexPanel.getItems()) {
                        if (childControl instanceof FieldEdit) {
                            FieldEdit childFieldEdit = (FieldEdit) childControl;
                            modifyFieldList.add(childFieldEdit.getKey());
                        }
                    }
                }
            }
        }
        // Overwrites the list that submitAndEffectBatch, insertNewRecordBatch,
        // insertNewRecordSingle, saveContractModSinBill, saveModifyFieldBatch and
        // validatorModifyPage read.
        HRAppCache.get("hlcs").put("hlcs_modifyfieldinitModifyPageCache", SerializationUtils.toJsonString(modifyFieldList));
        return modifyFieldList;
    }

    /**
     * 获取数据锁用户id
     */
    public static String getDataMutexLockUserId(String dataObjIdStr, String pageKey, String operationKey) {
        // Looks up the lock on the data id within the mutex group of this page and operation,
        // returning the userid entry of the lock info, or null when no lock info is found.
        String groupId = MutexHelper.getMutexGroupId(pageKey, operationKey);
        DataMutex dataMutex = DataMutex.create();
        Map<String, String> mutex = dataMutex.getLockInfo(dataObjIdStr, groupId, pageKey);
        if (null != mutex && !mutex.isEmpty()) {
            return mutex.get("userid");
        }
        return null;
    }

}
