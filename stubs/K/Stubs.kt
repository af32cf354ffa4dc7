// Stand-in for minified package K: an error type, a holder and a surface owner.
package K

class n_2 : Exception()
class K_2
fun interface Clearer {
    fun a(value: Any?)
}
/** Surface owner: c() releases the surface (counted), [k] clears what used it. */
class N0_2(val k: Clearer) {
    var releases = 0
    fun c() { releases++ }
}
