package latch

/** Completes once [pendingCount] calls have counted it down to zero. */
class CountdownLatch(var pendingCount: Int) {
    val lock = Object()
    var finished = false
    var failure: Exception? = null

    fun complete() = synchronized(lock) {
        finished = true
        lock.notifyAll()
    }
}
