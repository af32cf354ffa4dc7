// Stand-in for the barcode library's Wi-Fi value (minified G4.a_2): holds its constructor arguments.
package G4

class a_2(vararg v: Any?) {
    val v = v.asList()
}
