package kd.hr.hlcs.business;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Stores the rows a test or the example needs, as the platform's own forms would have saved them. */
public final class Rows {

    static {
        RequestContext.get().setUserId("1001");
        RequestContext.get().setOrgId(1L);
    }

    private Rows() {
    }

    /** Saves a row of the entity with the given field/value pairs and gives it back as loaded. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        return load(entity, row.getLong("id"));
    }

    public static DynamicObject load(String entity, Object id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    public static Date day(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
