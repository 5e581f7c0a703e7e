/*
 * IInterface with one remote call that receives table names; D8 holds its descriptor.
 */
package androidx.room;

import android.os.IInterface;
import android.os.RemoteException;

public interface k extends IInterface {

    void a(String[] tables) throws RemoteException;

    public static final String D8 = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');
}
