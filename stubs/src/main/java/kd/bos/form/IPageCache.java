// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);
}
