package providers

/** Supplies an instance on demand (a factory that builds its object when asked). */
interface InstanceProvider {
    /** Builds or returns the provided instance. */
    fun get(): Any?
}
