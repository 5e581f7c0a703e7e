/*
 * IInterface that declares only its E8 descriptor constant.
 */
package androidx.room;

import android.os.IInterface;

public interface l extends IInterface {

    public static final String E8 = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}
