package consent

/** Receives each [PendingRequest] once its answer has been recorded, to pass the answer on. */
interface RequestDispatcher {
    /** Called exactly once per request, after [PendingRequest.done] was set. */
    fun complete(request: PendingRequest)
}
