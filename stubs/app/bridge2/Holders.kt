// Stand-in for the analytics SDK's minified service (i0_2), session manager (l1_2), owner (w0_2), flags (y_2).
package app.bridge2

import android.os.Bundle

class w0_2
object y_2 {
    val e1 = "e1"
}
class l1_2(val b: Any) {
    /** Thread checks O and S, in call order. */
    val checks = ArrayList<String>()
    fun O() { checks += "O" }
    fun S() { checks += "S" }
}
class i0_2(val d: Flags, val e: Config, val f: Logger, val Y: EventLogger, val enabled: Boolean = true) {
    val r0 = R()
    fun a() = enabled
    fun r() = r0
    companion object {
        fun i(component: Any?) = check(component != null) { "Component not created" }
        fun j(component: Any?) = i(component)
        fun k(component: Any?) = i(component)
    }
    class Flags(vararg on: Any?) {
        val on = on.toSet()
        fun Z(packageName: String?, flag: Any?) = flag in on
    }
    /** A stored preference value. */
    class Pref<T>(var v: T) {
        fun a() = v
        fun b(x: T) { v = x }
        fun e(x: T) { v = x }
        fun i() = v
    }
    /** Session config: timed out when more than [timeoutMs] passed since the last activity [g0]. */
    class Config(val timeoutMs: Long) {
        val Y = Pref(false)
        val g0 = Pref(0L)
        val h0 = Pref(0L)
        val m0 = Pref<String?>(null)
        fun X(now: Long) = now - g0.v > timeoutMs
    }
    class Logger(val tag: String) {
        val e0 = Channel()
        fun Y() = tag
    }
    class Channel {
        val lines = ArrayList<String>()
        fun a(msg: String) { lines += msg }
        fun b(value: Long, msg: String) { lines += "$msg: $value" }
    }
    /** Records user properties (Z) and events (W). */
    class EventLogger {
        val calls = ArrayList<List<Any?>>()
        fun Z(timeMs: Long, value: Long, origin: String, name: String) { calls += listOf("Z", timeMs, value, origin, name) }
        fun W(timeMs: Long, elapsedMs: Long, params: Bundle, origin: String, name: String) { calls += listOf("W", timeMs, elapsedMs, params, origin, name) }
    }
    class R {
        var calls = 0
        fun T() { calls++ }
    }
}
