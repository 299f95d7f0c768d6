// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.DataEntityType;

/** The rows of an entry. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final transient DataEntityType type;

    public DynamicObjectCollection(DataEntityType type) {
        this.type = type;
    }

    /** Host side: adds a new row of the entry, as a user's input does, and gives it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
