// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.form.operate;

public class MutexHelper {

    /** The lock group of an operation on an entity: here, one group per operation. */
    public static String getMutexGroupId(String entityKey, String operationKey) {
        return operationKey;
    }
}
