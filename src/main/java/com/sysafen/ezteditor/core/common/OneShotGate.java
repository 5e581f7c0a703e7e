/*
 * The first tryStart returns true and every later call returns false; synchronized lets only one
 * concurrent caller win.
 */
package com.sysafen.ezteditor.core.common;

public final class OneShotGate {
    private boolean started;

    public final synchronized boolean tryStart() {
        if (this.started) {
            return false;
        }
        this.started = true;
        return true;
    }
}
