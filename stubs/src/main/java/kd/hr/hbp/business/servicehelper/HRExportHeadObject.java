// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.hr.hbp.business.servicehelper;

/** A column of an export: its field key and caption. */
public class HRExportHeadObject {
    private final String fieldKey;
    private final String fieldName;

    public HRExportHeadObject(String fieldKey, String fieldName) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }
}
