// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.DataEntityType;

/** The fields of an entity by name, in the schema's order. */
public class DataEntityPropertyCollection extends LinkedHashMap<String, DataEntityType.Property>
        implements Iterable<DataEntityType.Property> {

    @Override
    public Iterator<DataEntityType.Property> iterator() {
        return values().iterator();
    }
}
