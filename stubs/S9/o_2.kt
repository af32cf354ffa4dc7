// Stand-in for the minified unit value S9.o_2.a.
package S9

object o_2 {
    val a = Unit
}
