// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.orm.DataStore;

/**
 * A condition on a field path ("=", "in", "not in"), compared by text; and/or join further filters
 * to this one, left to right. A path walks references and, through an entry, matches when any row
 * matches.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Joined> joined = new ArrayList<>();

    private record Joined(boolean and, QFilter filter) {
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            joined.add(new Joined(true, filter));
        }
        return this;
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            joined.add(new Joined(false, filter));
        }
        return this;
    }

    /** Whether a stored row of the type matches. */
    public boolean matches(DataEntityType type, Map<String, Object> row) {
        boolean result = valuesAt(type, row, property.split("\\."), 0).stream().anyMatch(this::test);
        for (Joined other : joined) {
            boolean matched = other.filter().matches(type, row);
            result = other.and() ? result && matched : result || matched;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> valuesAt(DataEntityType type, Map<String, Object> row, String[] path, int index) {
        DataEntityType.Property field = type.property(path[index]);
        Object fieldValue = row.get(path[index]);
        if (index == path.length - 1) {
            return Collections.singletonList(fieldValue);
        }
        List<Object> values = new ArrayList<>();
        if (field.getEntryType() != null && fieldValue != null) {
            for (Map<String, Object> entryRow : (List<Map<String, Object>>) fieldValue) {
                values.addAll(valuesAt(field.getEntryType(), entryRow, path, index + 1));
            }
        } else if (field.getReferenceName() != null && fieldValue != null) {
            Map<String, Object> target = DataStore.table(field.getReferenceName()).getOrDefault(fieldValue, Map.of("id", fieldValue));
            values.addAll(valuesAt(field.getReferenceType(), target, path, index + 1));
        }
        return values;
    }

    private boolean test(Object fieldValue) {
        String text = text(fieldValue);
        switch (cp) {
            case "=":
                return Objects.equals(text, text(value));
            case "in":
                return texts(value).contains(text);
            case "not in":
                return !texts(value).contains(text);
            // Only "=", "in" and "not in" are handled in this stub, and any other operator throws
            // here; the platform's filters also take comparisons such as ">" or "like".
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private static List<String> texts(Object values) {
        Collection<?> items = values instanceof Collection ? (Collection<?>) values : Arrays.asList((Object[]) values);
        List<String> texts = new ArrayList<>();
        items.forEach(item -> texts.add(text(item)));
        return texts;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getLong("id"));
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : value.toString();
    }
}
