package executors

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs its [tasks] one at a time, in order, on [executor]. */
class SerialExecutor(val executor: Executor) {
    val tasks = ConcurrentLinkedQueue<Runnable>()
    val running = AtomicBoolean()
}
