package app.tasks

import kotlin.reflect.KClass

/**
 * A cache of serializers for parametrized classes: one result per class and list of argument
 * types, computed once and shared by later callers.
 */
interface TaskHost {
    /** The cached result for [type] with argument types [types], computing it on first use. */
    fun invokeCached(type: KClass<*>, types: ArrayList<*>): Any?
}
