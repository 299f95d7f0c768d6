// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.form.container;

import java.util.List;

import kd.bos.form.control.Control;

/** A panel: the controls inside it, in order. */
public class Container extends Control {
    private final List<Control> items;

    public Container(String key, List<Control> items) {
        super(key);
        this.items = items;
    }

    public List<Control> getItems() {
        return items;
    }
}
