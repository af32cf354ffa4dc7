// Stand-in for the barcode library's calendar date-time value (minified K7.e_2): holds its arguments.
package K7

class e_2(vararg v: Any?) {
    val v = v.asList()
}
