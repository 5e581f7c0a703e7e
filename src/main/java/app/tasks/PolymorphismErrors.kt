package app.tasks

import kotlin.reflect.KClass

/** The errors of polymorphic serialization: a subclass with no serializer registered for it. */
object PolymorphismErrors {

    /**
     * Throws for [subClassName] (null when the input named no class) missing from the polymorphic
     * scope of [baseClass].
     */
    @JvmStatic
    fun throwSubtypeNotRegistered(subClassName: String?, baseClass: Any?): Nothing {
        val base = (baseClass as? KClass<*>)?.simpleName ?: baseClass.toString()
        val scope = "in the polymorphic scope of '$base'"
        throw IllegalArgumentException(
            if (subClassName == null) {
                "Class discriminator was missing and no default serializers were registered $scope."
            } else {
                "Serializer for subclass '$subClassName' is not found $scope.\n" +
                    "Check if class with serial name '$subClassName' exists and serializer is registered in a corresponding SerializersModule."
            }
        )
    }
}
