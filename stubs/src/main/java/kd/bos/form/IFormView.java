// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    String getPageId();

    IFormView getView(String pageId);

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    FormShowParameter getFormShowParameter();

    <T> T getService(Class<T> type);
}
