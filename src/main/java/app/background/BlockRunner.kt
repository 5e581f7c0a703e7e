package app.background

/**
 * One store's data update during its initialisation, as DataStore's migration runner gets it
 * (the library's InitializerApi, which it keeps internal): [updateData] hands the current data
 * to the transform and stores what it returns, so a list of migrations runs as one update.
 */
interface BlockRunner {
    /** Applies [transform] to the current data, stores the result and returns it. */
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
