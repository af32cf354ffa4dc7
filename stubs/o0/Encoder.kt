// Stand-in for CameraX's video encoder (minified o0.B_2) and its input buffer (o0.r_2).
package o0

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

fun interface Clock {
    fun b(): Long
}
class B_2(val q: Clock, val h: Executor) {
    /** Errors reported with b: code, message, cause. */
    val errors = ArrayList<List<Any?>>()
    fun b(code: Int, message: String, cause: Throwable?) { errors += listOf(code, message, cause) }
}
class r_2 {
    var presentationTimeUs = 0L
    val f = AtomicBoolean()
    var h = false
    /** Completes when the buffer is submitted. */
    val d = CompletableFuture<Any?>()
    fun b(timeUs: Long) { presentationTimeUs = timeUs }
    fun c() {
        f.set(true)
        d.complete(null)
    }
}
