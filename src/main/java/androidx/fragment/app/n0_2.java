package androidx.fragment.app;

/**
 * The value OptionalModuleHelper's {@link loading.HideLoadingRunnable} consumer is handed; that
 * consumer ignores it, so the type carries nothing.
 */
public final class n0_2 {
}
