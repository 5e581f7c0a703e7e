package binding

/** A type the injector can provide, named by its class. */
interface EntityType {
    /** The class an instance of this entity type has. */
    val type: Class<*>
}
