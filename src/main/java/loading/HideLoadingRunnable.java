package loading;

import androidx.fragment.app.n0_2;

/** Receives one {@link n0_2} value. */
public interface HideLoadingRunnable {
    void accept(n0_2 value);
}
