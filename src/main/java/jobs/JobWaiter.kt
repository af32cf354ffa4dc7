package jobs

import java.util.concurrent.Future

/** Waits for [currentJob] to finish; [failure] is set on the main thread when waiting fails. */
class JobWaiter(@Volatile var currentJob: Future<*>?) {
    var failure: Exception? = null
}
