// Stand-in for the media player's DASH manifest (minified w1.c_2), its periods and UTC timing element.
package w1

import android.net.Uri

class Period(val b: Long)
/** UTCTiming: scheme id uri [b] and value [c]. */
class UtcTiming(val b: String?, val c: String?)
/** Dynamic [d], publish time [h] ms, periods [m], location [k], timing [i]. */
class c_2(val d: Boolean, val h: Long, val m: List<Period>, val k: Uri?, val i: UtcTiming?) {
    fun b(index: Int) = m[index]
}
