// Stand-in for the media player's loader types (minified M1): callback, loadable, error actions.
package M1

import android.net.Uri
import java.io.IOException

interface j_2 {
    fun B(loadable: l_2?, elapsedMs: Long, loadDurationMs: Long, released: Boolean)
    fun D(loadable: l_2?, elapsedMs: Long, loadDurationMs: Long)
    fun y(loadable: l_2?, elapsedMs: Long, loadDurationMs: Long, error: IOException?, errorCount: Int): i_2
    fun q(loadable: l_2?, elapsedMs: Long, loadDurationMs: Long, retryCount: Int)
}
interface l_2
/** Data spec: the uri a load used. */
data class Spec(val a: Uri)
/** Load statistics: bytes loaded, final uri, response headers. */
class Stats(val b: Long, val c: Uri?, val d: Map<String, List<String>>)
/** A finished load: spec, data type, statistics and the parsed result. */
class r_2(val b: Spec, val c: Int, val d: Stats, val f: Any?) : l_2
/** Load error action; types 0 and 1 retry. */
class i_2(val type: Int, val retryDelayMs: Long, val resetErrorCount: Boolean) {
    fun a() = type < 2
}
object o_2 {
    val f = i_2(3, -9223372036854775807L, false)
}
class n_2 : Exception()
