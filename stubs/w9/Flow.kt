// Stand-in for minified w9: the marker an adapter passes and the flow block built from it.
package w9

interface s_2
/** The block of a flow; each run records the collector it ran for. */
class C_2(val a: s_2) {
    val runs = ArrayList<ua.h_2?>()
    fun b(collector: ua.h_2?): Any? {
        runs += collector
        return S9.o_2.a
    }
}
