package callbacks

import results.PendingResult

/** Answers [result] where it runs: kind 4 after a prewarmed recording, kind 5 when prewarming failed and recording goes on without it. */
class ResultTask(val result: PendingResult?, val kind: Int) : Runnable {
    override fun run() {
        result?.success(null)
    }
}
