package handlers

import results.PendingResult

interface ResultHandler {
    /** Answers [result]: success when there is no [error], else the error. */
    fun finish(result: PendingResult?, error: Any?) {
        if (error == null) result?.success(true) else result?.error("error", error.toString(), null)
    }
}
