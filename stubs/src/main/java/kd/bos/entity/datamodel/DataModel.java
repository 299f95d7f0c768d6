// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;

/** A page's data: one object of the form's entity. */
public class DataModel implements IDataModel {
    private final DynamicObject data;

    public DataModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        data.set(key, value);
    }

    @Override
    public DataEntityType getDataEntityType() {
        return data.getDataEntityType();
    }
}
