// Stand-in for the IAB Open Measurement SDK's switch table over device categories (compiler
// generated in the SDK): case 1 (no output device) for connected TV, none for the others.
package measurement;

public final class OutputModes {
    private OutputModes() {
    }

    /** By device category ordinal (connected TV, mobile, other): 1 marks "no output device". */
    public static final int[] modeMap = {1, 0, 0};
}
