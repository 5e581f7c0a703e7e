package naming

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialInfo

/**
 * Further names an element may be read under besides its serial name, e.g.
 * `@NamesAnnotation("title", "name") val label: String`. Each name may belong to one element
 * only: DispatchTask kind 6 throws when two elements claim the same one.
 */
@OptIn(ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.PROPERTY)
annotation class NamesAnnotation(vararg val names: String)
