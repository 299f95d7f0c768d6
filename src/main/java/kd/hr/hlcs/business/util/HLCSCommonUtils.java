/*
 * Form and entity helpers: one tests whether an entity's type declares a property key, the other
 * walks a form panel and gathers its field controls. The walk looks up each container through the
 * form view by key and descends into nested containers, so fields in subpanels come back flattened
 * in item order.
 */
package kd.hr.hlcs.business.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;

public class HLCSCommonUtils {
    /**
     * Returns false rather than failing when the object, its type or the type's property
     * collection is null.
     */
    public static boolean existProperty(DynamicObject obj, String key) {
        boolean existProperty = false;
        if (obj == null || obj.getDataEntityType() == null || obj.getDataEntityType().getProperties() == null) {
            return existProperty;
        }
        existProperty = obj.getDataEntityType().getProperties().containsKey(key);
        return existProperty;
    }

    /**
     * An empty panel key gives an empty list.
     */
    public static List<Control> getFieldEditList(IFormView formView, String panelKey) {
        List<Control> fields = new ArrayList<>();
        if (HRStringUtils.isEmpty(panelKey)) {
            return fields;
        }
        Container panel = formView.getControl(panelKey);
        List<Control> items = panel.getItems();
        if (items == null || items.size() < 1) {
            return items;
        }
        for (Control control : items) {
            // Labels and null entries are skipped, so only editable controls are collected.
            if (control == null || control instanceof Label) {
                continue;
            }
            List<Control> otherFields = new ArrayList<>();
            // Nested containers are fetched again from the form view by their key and recursed
            // into, so their fields are added in place of the container itself.
            if (control instanceof Container) {
                String key = control.getKey();
                otherFields = getFieldEditList(formView, key);
            } else {
                otherFields.add(control);
            }
            // A nested container with no items can return null from the recursive call, so the
            // result is checked before it is added.
            if (otherFields != null && otherFields.size() >= 1) {
                fields.addAll(otherFields);
            }
        }
        return fields;
    }
}
