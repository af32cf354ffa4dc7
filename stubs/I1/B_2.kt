// Stand-in for the media player's load event info (minified I1.B_2): holds its constructor arguments.
package I1

class B_2(vararg v: Any?) {
    val v = v.asList()
}
