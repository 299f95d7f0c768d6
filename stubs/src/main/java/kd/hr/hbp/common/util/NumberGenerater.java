// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Numbers made of a prefix, the date and a counter. */
public class NumberGenerater {
    private static final NumberGenerater INSTANCE = new NumberGenerater();
    private int counter;

    public static NumberGenerater getInstance() {
        return INSTANCE;
    }

    public synchronized String generaterNextNumber(Date date, String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMdd").format(date) + String.format("%04d", ++counter);
    }
}
