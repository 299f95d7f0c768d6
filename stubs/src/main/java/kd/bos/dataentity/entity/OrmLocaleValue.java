// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

/** A multilingual text: a text per locale. */
public class OrmLocaleValue extends HashMap<String, String> {

    /** A text in the context's locale, as a multilingual field holds a text set on it. */
    public OrmLocaleValue(String text) {
        put(RequestContext.get().getLang(), text);
    }

    public String getLocaleValue() {
        return get(RequestContext.get().getLang());
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
