// Stand-in for minified package o: marker, menu presenter and a kind-tagged value holder.
package o

interface n_2
class j_2(val c: n.l_2?, val e: n.w_2?)
class e1_2(vararg v: Any?) {
    val v = v.asList()
}
