package nativeads;

/** Maps one value to another (OptionalModuleHelper uses it to take the first entry of a list). */
public interface NativeAdLoaderListener {
    Object apply(Object input);
}
