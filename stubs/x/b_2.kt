// Stand-in for CameraX's device quirk registry (minified x.b_2).
package x

object b_2 {
    val quirks = ArrayList<Any>()
    fun <T> a(type: Class<T>): T? = type.cast(quirks.firstOrNull { type.isInstance(it) })
}
