/*
 * Abstract FrameLayout that can be registered as a lifecycle observer, so subclasses may override
 * DefaultLifecycleObserver callbacks.
 */
package app.ui2;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.DefaultLifecycleObserver;

public abstract class LifecycleFrameLayout extends FrameLayout implements LifecycleObserver, DefaultLifecycleObserver {
	protected LifecycleFrameLayout(Context context) {
		super(context);
	}
}
