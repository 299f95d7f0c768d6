// Stand-in for the platform that this project runs on (see stubs/ in README.md), written from
// this project's callers.
package kd.bos.db.tx;

import kd.bos.orm.DataStore;

public class TXHandle implements AutoCloseable {
    /** The handle that began the transaction: this one, or the one it joined. */
    private final TXHandle owner;
    private final Object snapshot;
    private boolean rollback;

    TXHandle(TXHandle joined) {
        this.owner = joined == null ? this : joined;
        this.snapshot = joined == null ? DataStore.snapshot() : null;
    }

    public void markRollback() {
        owner.rollback = true;
    }

    @Override
    public void close() {
        if (owner == this) {
            TX.end(this);
            if (rollback) {
                DataStore.restore(snapshot);
            }
        }
    }
}
