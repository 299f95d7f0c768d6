// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.DataEntityType;

public interface IDataModel {
    /** A field's value; a field the entity lacks throws. */
    Object getValue(String key);

    /** Host side: sets a field's value, as a user's input does. */
    void setValue(String key, Object value);

    DataEntityType getDataEntityType();
}
