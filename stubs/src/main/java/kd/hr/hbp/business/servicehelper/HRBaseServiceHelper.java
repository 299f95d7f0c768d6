// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Reads and writes one entity's rows in the in-memory store. Loading turns a stored reference id
 * back into the referenced row, two levels deep (deeper, or a row that is not stored, an object
 * with just its id).
 */
public class HRBaseServiceHelper {
    private static final int REFERENCE_DEPTH = 2;
    private final String entityName;
    private final DataEntityType type;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
        this.type = DataEntityType.of(entityName);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(type);
    }

    /** Inserts or replaces whole rows; a row without id gets a new one. */
    public Object[] save(DynamicObject[] objects) {
        return write(objects, false);
    }

    public Object saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    /** Writes the fields each object holds into its stored row. */
    public Object[] update(DynamicObject[] objects) {
        return write(objects, true);
    }

    public Object updateOne(DynamicObject object) {
        return update(new DynamicObject[]{object})[0];
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return select(selected(fields), filters);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return first(select(selected(fields), byId(pk)));
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, new QFilter[]{filter});
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return first(query(fields, filters));
    }

    public DynamicObject queryOne(Object pk) {
        return first(select(null, byId(pk)));
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return first(select(null, filters));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne(new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return select(null, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return select(null, new QFilter[]{new QFilter("id", "in", pks)});
    }

    private static QFilter[] byId(Object pk) {
        return new QFilter[]{new QFilter("id", "=", pk)};
    }

    private static DynamicObject first(DynamicObject[] objects) {
        return objects.length == 0 ? null : objects[0];
    }

    /** The top-level fields of a select list; an unknown field throws. */
    private Set<String> selected(String fields) {
        Set<String> names = new HashSet<>();
        for (String field : fields.split(",")) {
            String[] path = field.trim().split("\\.");
            if (path[0].isEmpty()) {
                continue;
            }
            DataEntityType current = type;
            for (String part : path) {
                if (current == null) {
                    throw new IllegalArgumentException(entityName + " has no field " + field.trim());
                }
                DataEntityType.Property property = current.property(part);
                current = property.getEntryType() != null ? property.getEntryType() : property.getReferenceType();
            }
            names.add(path[0]);
        }
        return names;
    }

    /** The stored rows that match every filter (a null one aside), with the fields given or all. */
    private DynamicObject[] select(Set<String> fields, QFilter[] filters) {
        List<DynamicObject> objects = new ArrayList<>();
        for (Map<String, Object> row : DataStore.table(entityName).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter == null || filter.matches(type, row))) {
                objects.add(toObject(type, row, fields, REFERENCE_DEPTH));
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject toObject(DataEntityType type, Map<String, Object> row, Set<String> fields, int depth) {
        DynamicObject object = new DynamicObject(type);
        for (DataEntityType.Property property : type.getProperties()) {
            String name = property.getName();
            if (fields != null && !fields.contains(name) && !"id".equals(name)) {
                continue;
            }
            Object value = row.get(name);
            if (property.getEntryType() != null) {
                DynamicObjectCollection rows = object.getDynamicObjectCollection(name);
                for (Map<String, Object> entryRow : value == null ? List.<Map<String, Object>>of() : (List<Map<String, Object>>) value) {
                    rows.add(toObject(property.getEntryType(), entryRow, null, depth));
                }
                continue;
            }
            if (value != null && property.getReferenceName() != null) {
                Map<String, Object> target = depth > 0 ? DataStore.table(property.getReferenceName()).get(value) : null;
                value = toObject(property.getReferenceType(), target == null ? Map.of("id", value) : target, null, depth - 1);
            }
            object.set(name, value);
        }
        return object;
    }

    private Object[] write(DynamicObject[] objects, boolean update) {
        Map<Long, Map<String, Object>> table = DataStore.table(entityName);
        for (DynamicObject object : objects) {
            Map<String, Object> fields = toRow(object, !update);
            Long id = (Long) fields.get("id");
            Map<String, Object> row = new HashMap<>(update ? table.getOrDefault(id, Map.of()) : Map.of());
            row.putAll(fields);
            table.put(id, row);
        }
        return objects.clone();
    }

    /** The object as a stored row: every field, or those it holds; a referenced object as its id. */
    private static Map<String, Object> toRow(DynamicObject object, boolean whole) {
        if (object.getLong("id") == 0L) {
            object.set("id", DataStore.newId());
        }
        Map<String, Object> row = new HashMap<>();
        for (DataEntityType.Property property : object.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!whole && !object.holds(name)) {
                continue;
            }
            Object value = object.get(name);
            if (property.getEntryType() != null) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    rows.add(toRow(entryRow, true));
                }
                value = rows;
            } else if ("id".equals(name) || property.getReferenceName() != null) {
                long id = object.getLong(name);
                value = id == 0L ? null : id;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getLong("id");
            }
            row.put(name, value);
        }
        return row;
    }
}
