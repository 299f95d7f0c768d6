// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.dataentity.metadata;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * The type of an entity or of an entry's rows, read from the schema files on the class path:
 * entities.json (the project's entities) and stub-entities.json (the others). A field is plain
 * (""), a multilingual text ("multilang"), a reference (the referenced entity's name) or an entry
 * (an object of the row's fields). Every entity and entry row has "id".
 */
public class DataEntityType {
    private static final Map<String, DataEntityType> TYPES = new HashMap<>();
    private static Map<String, Object> schema;

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private DataEntityType(String name, Map<String, Object> fields) {
        this.name = name;
        properties.put("id", new Property("id", "", name));
        fields.forEach((field, kind) -> properties.put(field, new Property(field, kind, name)));
    }

    @SuppressWarnings("unchecked")
    public static synchronized DataEntityType of(String name) {
        if (schema == null) {
            schema = new HashMap<>();
            read("entities.json");
            read("stub-entities.json");
        }
        DataEntityType type = TYPES.get(name);
        if (type == null) {
            Map<String, Object> fields = (Map<String, Object>) schema.get(name);
            if (fields == null) {
                throw new IllegalArgumentException("unknown entity " + name);
            }
            type = new DataEntityType(name, fields);
            TYPES.put(name, type);
        }
        return type;
    }

    @SuppressWarnings("unchecked")
    private static void read(String resource) {
        try (InputStream in = DataEntityType.class.getClassLoader().getResourceAsStream(resource)) {
            schema.putAll(new ObjectMapper().readValue(in, LinkedHashMap.class));
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** The field of that name; an unknown name throws, as the platform does. */
    public Property property(String field) {
        Property property = properties.get(field);
        if (property == null) {
            throw new IllegalArgumentException(name + " has no field " + field);
        }
        return property;
    }

    public static class Property implements IDataEntityProperty {
        private final String name;
        private final Object kind;
        private final DataEntityType entryType;

        @SuppressWarnings("unchecked")
        Property(String name, Object kind, String owner) {
            this.name = name;
            this.kind = kind;
            this.entryType = kind instanceof Map ? new DataEntityType(owner + "." + name, (Map<String, Object>) kind) : null;
        }

        @Override
        public String getName() {
            return name;
        }

        public boolean isMultilang() {
            return "multilang".equals(kind);
        }

        /** The referenced entity's name, or null for a field that is no reference. */
        public String getReferenceName() {
            return kind instanceof String && ((String) kind).contains("_") ? (String) kind : null;
        }

        public DataEntityType getReferenceType() {
            return getReferenceName() == null ? null : of(getReferenceName());
        }

        public DataEntityType getEntryType() {
            return entryType;
        }
    }
}
