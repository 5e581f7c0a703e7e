package com.google.android.material.datepicker;

/**
 * The target of chrome.ActionClickListener kind 10, the only code that names this class: its tap
 * calls {@link #c()} and treats the call as one that never returns (the branch ends in a throw).
 * Nothing in the program makes a listener of that kind, so what the tap was for is unknown; the
 * call throws to keep that visible rather than pass silently.
 */
public final class p_2 {

    /** The tap's action; it always throws, as its caller expects it never to return. */
    public void c() {
        throw new IllegalStateException("datepicker p_2: no action is known for this tap");
    }
}
