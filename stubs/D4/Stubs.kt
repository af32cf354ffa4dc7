// Stand-in for minified package D4: a kind-tagged value holder and precondition checks.
package D4

class j_2(vararg v: Any?) {
    val v = v.asList()
}
object E_2 {
    fun a(message: String, ok: Boolean) = require(ok) { message }
    fun j(message: String, ok: Boolean) = check(ok) { message }
}
