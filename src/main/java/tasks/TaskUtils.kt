/*
 * runBlockingTask blocks the calling thread until the suspend task, which is given the blocking
 * scope, finishes; cancel cancels the scope it is given.
 */
package tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

object TaskUtils {
    fun <T> runBlockingTask(task: suspend (CoroutineScope) -> T): T = runBlocking { task(this) }

    fun cancel(scope: CoroutineScope) = scope.cancel()
}
