/*
 * Holds a lock, a scheduled task and a pending request beside a consumer; process calls the
 * consumer directly on the calling thread.
 */
package processing

/** Keeps only the latest pending request; [process] hands it to [consumer]. */
class RequestProcessor(val consumer: (Any) -> Unit) {
    val lock = Any()
    var scheduledTask: Runnable? = null
    var pendingRequest: Any? = null

    fun process(request: Any) = consumer(request)
}
