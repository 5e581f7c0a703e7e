package app.ui2;

import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.v_2;

/**
 * Base for frame layouts that observe a lifecycle; subclasses supply the behaviour.
 */
public abstract class LifecycleFrameLayout extends FrameLayout implements LifecycleObserver, v_2 {
	protected LifecycleFrameLayout() {
		super(null);
	}
}
