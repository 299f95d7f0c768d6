// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

/** Transactions over the in-memory store: a rolled-back one puts the store back as it was. */
public class TX {
    private static final Deque<TXHandle> OPEN = new ArrayDeque<>();

    public static synchronized TXHandle requiresNew() {
        TXHandle handle = new TXHandle(null);
        OPEN.push(handle);
        return handle;
    }

    public static synchronized TXHandle required() {
        return OPEN.isEmpty() ? requiresNew() : new TXHandle(OPEN.peek());
    }

    static synchronized void end(TXHandle handle) {
        OPEN.remove(handle);
    }
}
