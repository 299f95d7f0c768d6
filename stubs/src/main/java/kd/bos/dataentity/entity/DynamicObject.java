// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.DataEntityType;

/**
 * A row of an entity: the values it holds, loaded or set, by field name. A name the type lacks
 * throws; "a.b" walks references and gives null through null or through a raw id.
 */
public class DynamicObject {
    private final DataEntityType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DataEntityType type) {
        this.type = type;
    }

    public DataEntityType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        DataEntityType entryType = type.property(name).getEntryType();
        if (entryType != null && !values.containsKey(name)) {
            values.put(name, new DynamicObjectCollection(entryType));
        }
        return values.get(name);
    }

    public void set(String name, Object value) {
        if (type.property(name).isMultilang() && value instanceof String) {
            value = new OrmLocaleValue((String) value);
        }
        values.put(name, value);
    }

    /** Whether the object holds the field, loaded or set: an update writes just those. */
    public boolean holds(String name) {
        return values.containsKey(name);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
