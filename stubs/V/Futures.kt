// Stand-in for the futures library (minified V): callback and helpers over CompletableFuture.
package V

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor

interface c_2 {
    fun onSuccess(result: Any?)
    fun d(error: Throwable?)
}
object h_2 {
    fun a(future: CompletableFuture<Any?>, callback: c_2, executor: Executor) {
        future.whenCompleteAsync({ v, t -> if (t == null) callback.onSuccess(v) else callback.d(t) }, executor)
    }
    /** A view of [future] whose cancellation does not cancel [future]. */
    fun e(future: CompletableFuture<Any?>): CompletableFuture<Any?> = future.thenApply { it }
}
