// Stand-in for minified package d5: the raw parts of a scanned code, checks, logs and a flow builder.
package d5

import android.util.Log

/** Two-field part: url, geo point, sms, phone (a = type, b = number) or address (a = type, b = lines). */
class Kv(val a: Any?, val b: Any?)
class Wifi(val a: Any?, val b: Any?, val c: Any?)
class Email(val a: Any?, val b: Any?, val c: Any?, val d: Any?)
class Name(val a: Any?, val b: Any?, val c: Any?, val d: Any?, val e: Any?, val f: Any?, val H: Any?)
class Licence(
    val a: Any?, val b: Any?, val c: Any?, val d: Any?, val e: Any?, val f: Any?, val H: Any?,
    val I: Any?, val L: Any?, val M: Any?, val Q: Any?, val X: Any?, val Y: Any?, val Z: Any?,
)
class CalDateTime(val I: Any?)
class Cal(val a: Any?, val b: Any?, val c: Any?, val d: Any?, val e: Any?, val f: CalDateTime?, val H: CalDateTime?)
class Contact(
    val a: Name?, val b: Any?, val c: Any?, val d: Array<Kv?>?, val e: Array<Email?>?, val f: Array<String>?, val H: Array<Kv?>?,
)
object P0_2 {
    fun a(format: String, vararg args: Any?) {
        throw IllegalStateException(String.format(format, *args))
    }
}
object E5_2 {
    fun l(tag: String, msg: String, t: Throwable) = Log.w(tag, msg, t)
}
object a6_2 {
    fun <T> a(value: T?): T = value!!
}
object E6_2 {
    /** A flow whose collection runs [block]. */
    fun b(block: w9.C_2): ua.g_2 = ua.g_2 { collector, _ -> block.b(collector) }
}
