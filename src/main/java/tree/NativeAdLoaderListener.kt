package tree

/**
 * Collects the fields of a [NativeAdLoadHandle] address (no index).
 */
class NativeAdLoaderListener {
    @JvmField var height = 0
    @JvmField var seed = 0L
    @JvmField var level = 0
    @JvmField var counter = 0
    @JvmField var padding = 0
}
