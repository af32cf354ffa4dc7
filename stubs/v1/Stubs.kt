// Stand-in for minified package v1: parser holder, event dispatcher and retry policy of the DASH source.
package v1

import java.io.IOException

class f
/** Records each load event it is given: completed (d), error (g), started (h). */
class Dispatcher {
    val calls = ArrayList<List<Any?>>()
    fun d(e: I1.B_2, type: Int) { calls += listOf("d", e, type) }
    fun g(e: I1.B_2, type: Int, error: IOException?, canceled: Boolean) { calls += listOf("g", e, type, error, canceled) }
    fun h(e: I1.B_2, type: Int, track: Int, format: Any?, reason: Int, data: Any?, startMs: Long, endMs: Long, retries: Int) {
        calls += listOf("h", e, type, track, format, reason, data, startMs, endMs, retries)
    }
}
fun interface Policy {
    /** Minimum retry count for a data type. */
    fun k(dataType: Int): Int
}
