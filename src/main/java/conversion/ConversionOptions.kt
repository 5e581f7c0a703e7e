package conversion

import resources.ResourceResolver

/**
 * Settings of one document conversion: [resources] resolves the document's pictures and
 * [settings] carries the caller's own settings through to the translators unchanged.
 */
class ConversionOptions(
    @JvmField var resources: ResourceResolver? = null,
    @JvmField var settings: Any? = null
)
