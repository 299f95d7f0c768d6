// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * An open page of a form. Its model holds a new object of the entity named as the form, or the
 * stored row of the parameter's pk id; its controls come from the form's layout in forms.json,
 * whose root container has the form id as its key. Host side: the page opens from a show
 * parameter, and the visibility of keys and the client actions can be read.
 */
public class FormView implements IFormView, IClientViewProxy {
    private static final Map<String, FormView> PAGES = new HashMap<>();
    private static Map<String, Object> layouts;

    private final FormShowParameter parameter;
    private final IDataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Object> actions = new LinkedHashMap<>();

    public FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        HRBaseServiceHelper helper = new HRBaseServiceHelper(parameter.getFormId());
        DynamicObject data = parameter.getPkId() == null ? null : helper.queryOne(parameter.getPkId());
        this.model = new DataModel(data == null ? helper.generateEmptyDynamicObject() : data);
        addControl(parameter.getFormId(), layouts().get(parameter.getFormId()));
        synchronized (PAGES) {
            PAGES.put(parameter.getPageId(), this);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized Map<String, Object> layouts() {
        if (layouts == null) {
            try (InputStream in = FormView.class.getClassLoader().getResourceAsStream("forms.json")) {
                layouts = new ObjectMapper().readValue(in, LinkedHashMap.class);
            } catch (IOException | IllegalArgumentException e) {
                throw new IllegalStateException("cannot read forms.json", e);
            }
        }
        return layouts;
    }

    @SuppressWarnings("unchecked")
    private Control addControl(String key, Object layout) {
        Control control;
        if (layout instanceof Map) {
            List<Control> items = new ArrayList<>();
            ((Map<String, Object>) layout).forEach((itemKey, itemLayout) -> items.add(addControl(itemKey, itemLayout)));
            control = new Container(key, items);
        } else if ("Label".equals(layout)) {
            control = new Label(key);
        } else {
            control = "FieldEdit".equals(layout) ? new FieldEdit(key) : new Control(key);
        }
        controls.put(key, control);
        return control;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getView(String pageId) {
        synchronized (PAGES) {
            return PAGES.get(pageId);
        }
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        new FormView(showParameter);
    }

    @Override
    public void setVisible(Boolean flag, String... keys) {
        for (String key : keys) {
            if (controls.containsKey(key)) {
                visible.put(key, flag);
            }
        }
    }

    /** Host side: the visibility last set for a key the page holds, or null. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }

    @Override
    public void addAction(String name, Object param) {
        actions.put(name, param);
    }

    /** Host side: the param of the last client action of that name, or null. */
    public Object getClientAction(String name) {
        return actions.get(name);
    }
}
