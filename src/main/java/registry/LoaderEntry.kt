package registry

import com.bumptech.glide.load.model.ModelLoader

/**
 * One registration in a model-loader list: models of [type] (or a subtype) are loaded by
 * [loader]. app.bridge.TaggedHolder.getModelLoader walks these in registration order.
 */
class LoaderEntry(@JvmField val type: Class<*>, @JvmField val loader: ModelLoader<*, *>)
