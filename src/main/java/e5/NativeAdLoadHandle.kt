package e5

/**
 * A path split at its last "/": the [parent] folder ("" when there is none) and the [name]
 * after it (ViewDragUtils.splitParentAndName: "a/b/c.pdf" gives "a/b" and "c.pdf").
 */
data class NativeAdLoadHandle(
    @JvmField val parent: String,
    @JvmField val name: String
)
