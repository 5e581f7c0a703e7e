/*
 * Combines Closeable with a lifecycle observer, so close() runs on ON_DESTROY of a lifecycle this
 * handle is registered with.
 */
package app.model2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OptionalModuleApi;

import java.io.Closeable;

public interface ModuleHandle extends Closeable, LifecycleObserver, OptionalModuleApi {
	@Override // java.io.Closeable, java.lang.AutoCloseable
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	void close();
}
