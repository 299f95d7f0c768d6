// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The edit control of a field; its key is the field's. */
public class FieldEdit extends Control {

    public FieldEdit(String key) {
        super(key);
    }
}
