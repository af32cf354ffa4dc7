// Stand-in for the barcode library's value classes (minified s7): holders of their constructor arguments.
package s7

class a_2(vararg v: Any?) {
    val v = v.asList()
}
class b_2(vararg v: Any?) {
    val v = v.asList()
}
class c_2(vararg v: Any?) {
    val v = v.asList()
}
class d_2(vararg v: Any?) {
    val v = v.asList()
}
class e_2(vararg v: Any?) {
    val v = v.asList()
}
