package app.callback

import jobs.JobWaiter

/** Runs on the main thread for a [JobWaiter]: kind 9 clears `waiting[0]` once the job is done, kind 10 reports an error. */
class CallbackRunner(val kind: Int, val a: Any, val b: Any?) : Runnable {
    override fun run() {
        val waiter = a as JobWaiter
        when (kind) {
            9 -> if (waiter.currentJob?.isDone != false) (b as BooleanArray)[0] = false
            10 -> waiter.failure = b as Exception
        }
    }
}
