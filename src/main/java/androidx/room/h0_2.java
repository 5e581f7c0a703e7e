/*
 * Abstract Continuation2 base exposing one shared static ScanGeometryHelper.
 */
package androidx.room;

import coroutine.Continuation2;
import scanner.ScanGeometryHelper;

public abstract class h0_2 implements Continuation2 {
    public static final ScanGeometryHelper a = new ScanGeometryHelper(4);

}
