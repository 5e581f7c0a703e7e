package overlay

/**
 * A [ResultListener] that stands between a request and its real listener and passes the result
 * on only while the request is still wanted (see [RequestState.cancelled]).
 */
interface ResultForwarder : ResultListener
