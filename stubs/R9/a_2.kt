// Stand-in for the injection provider interface (minified R9.a_2).
package R9

fun interface a_2 {
    fun get(): Any?
}
