package app.tasks

import kotlin.reflect.KType

/**
 * Wraps a type argument as a cache key. Two keys are equal when their classifier, type arguments
 * and nullability are, so equal argument lists find the same cached result whatever else the
 * [KType] objects carry.
 */
class TypeKey(@JvmField val origin: KType) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeKey) return false
        return origin.classifier == other.origin.classifier &&
            origin.arguments == other.origin.arguments &&
            origin.isMarkedNullable == other.origin.isMarkedNullable
    }

    override fun hashCode(): Int {
        var result = origin.classifier?.hashCode() ?: 0
        result = 31 * result + origin.arguments.hashCode()
        result = 31 * result + origin.isMarkedNullable.hashCode()
        return result
    }
}
