// Stand-in for Play Feature Delivery (com.google.android.play.core.splitinstall): no Play Store, nothing is downloaded.
package com.google.android.play.core.splitinstall;

/** An install request that could not start, with its {@code SplitInstallErrorCode}. */
public class SplitInstallException extends Exception {
    private final int errorCode;

    public SplitInstallException(int errorCode) {
        super("Split Install Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
