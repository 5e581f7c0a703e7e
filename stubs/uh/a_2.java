// Stand-in for an obfuscated part of the IAB Open Measurement SDK (uh.a_2), which is not served:
// the switch table from a device category's position to its case.
package uh;

public final class a_2 {
    /**
     * Case by category position: 1 for connected TV (a device with no output of its own), 2 for
     * mobile.
     */
    public static final int[] a = {1, 2};

    private a_2() {
    }
}
