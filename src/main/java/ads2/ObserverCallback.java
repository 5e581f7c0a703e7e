package ads2;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/**
 * A LiveData observer that hands each value on to a function. {@code kind} 1 (the only one its
 * callers make: the favourites tab's loading flag) forwards the value as it is.
 */
public final class ObserverCallback implements Observer<Object> {

    public final int kind;
    public final Function1<Object, ?> target;

    public ObserverCallback(int kind, Function1<Object, ?> target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        if (kind != 1) {
            throw new IllegalStateException("ObserverCallback: no job of kind " + kind);
        }
        target.invoke(value);
    }
}
