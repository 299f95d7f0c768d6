// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
}
