/*
 * Wraps another Resource and delays its recycling while a lock is held. recycle marks a recycle as
 * pending and, if the wrapper is unlocked, recycles the inner resource, drops it and releases this
 * wrapper to the shared pool. unlock clears the lock and runs any pending recycle. The accessors
 * forward to the inner resource, so they fail with a null reference once it has been recycled.
 * Both the lock and pending methods are synchronized on the wrapper.
 */
package resource;

import app.widget.WidgetRegistry;

import factory.ResourceFactory;

import pool.Poolable;
import pool.Pools;
import pool.StateVerifier;

public final class JsonEncodingException implements Resource, Poolable {
    public static final WidgetRegistry POOL = Pools.newPool(20, new ResourceFactory());
    public Resource resource;
    public boolean isLocked;
    public boolean pendingRecycle;
    public final StateVerifier stateVerifier = new StateVerifier();

    @Override
    public final Class getResourceClass() {
        return this.resource.getResourceClass();
    }

    @Override
    public final StateVerifier getStateVerifier() {
        return this.stateVerifier;
    }

    public final synchronized void unlock() {
        // The state check runs before the lock is read.
        this.stateVerifier.checkState();
        if (this.isLocked) {
            this.isLocked = false;
            if (this.pendingRecycle) {
                recycle();
            }
        } else {
            // Unlocking a wrapper that is not locked throws instead of being ignored.
            throw new IllegalStateException("Already unlocked");
        }
    }

    @Override
    public final Object get() {
        return this.resource.get();
    }

    @Override
    public final int getSize() {
        return this.resource.getSize();
    }

    @Override
    public final synchronized void recycle() {
        this.stateVerifier.checkState();
        // The pending mark is set even while locked, so the later unlock finishes the recycle.
        this.pendingRecycle = true;
        if (!this.isLocked) {
            this.resource.recycle();
            this.resource = null;
            // The wrapper returns to the pool with a null resource, so it must be given a new
            // resource before reuse.
            POOL.release(this);
        }
    }
}
