package tree

/**
 * Address of a node in a leaf-compression tree, built from a [NativeAdLoaderListener]; it has
 * no index, so [toBytes] writes 0 there.
 */
class NativeAdLoadHandle(builder: NativeAdLoaderListener) : NodeDescriptor(
    builder.height, builder.seed, builder.level, builder.counter, builder.padding,
) {
    override val type: Int get() = 1
}
