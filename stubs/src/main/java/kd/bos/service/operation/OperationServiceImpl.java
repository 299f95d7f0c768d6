// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Runs an operation on bills: "save" saves them through the store; any other operation fails. */
public class OperationServiceImpl {
    private static final Log LOGGER = LogFactory.getLog(OperationServiceImpl.class);

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] objects, OperateOption option) {
        if (!"save".equals(operationKey)) {
            return new OperationResult(false);
        }
        try {
            new HRBaseServiceHelper(objects[0].getDataEntityType().getName()).save(objects);
            return new OperationResult(true);
        } catch (RuntimeException e) {
            LOGGER.error("operation save failed", e);
            return new OperationResult(false);
        }
    }
}
