// Stand-in for the appcompat menu types (minified n): menus, presenter callback, error helper.
package n

import app.callback.PigeonErrors

interface w_2 {
    fun j(menu: l_2?): Boolean
    fun b(menu: l_2?, persist: Boolean)
}
open class l_2 {
    /** Arguments of each close(closeAll) call. */
    val closes = ArrayList<Boolean>()
    open fun k(): l_2 = this
    fun c(closeAll: Boolean) { closes += closeAll }
}
/** Sub-menu of [z]. */
class E_2(val z: l_2) : l_2() {
    override fun k() = z.k()
}
object D_2 {
    fun t(code: String, message: String, details: String, className: String, callback: (Result<Any?>) -> Unit) =
        callback(PigeonErrors.failure(code, message, details))
}
