// Stand-in for the future completer (minified E9.C_2): holds the value or error it was completed with.
package E9

class C_2 {
    var done = false
    var value: Any? = null
    var error: Throwable? = null
    fun set(v: Any?) { done = true; value = v }
    fun setException(t: Throwable?) { done = true; error = t }
}
