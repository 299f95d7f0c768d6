// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, VIEW
}
