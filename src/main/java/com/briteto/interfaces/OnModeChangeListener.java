/*
 * Reports a change of mode as a plain integer value.
 */
package com.briteto.interfaces;

public interface OnModeChangeListener {
    void onModeChange(int mode);
}
