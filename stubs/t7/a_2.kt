// Stand-in for the barcode library's barcode reader interface (minified t7.a_2).
package t7

import android.graphics.Point
import android.graphics.Rect

interface a_2 {
    fun A(): Array<Point?>?
    fun C(): s7.d_2?
    fun I(): G4.a_2?
    fun getFormat(): Int
    fun getUrl(): D4.j_2?
    fun i(): s7.b_2?
    fun l(): String?
    fun n(): o.e1_2?
    fun k(): Rect?
    fun z(): ByteArray?
    fun x(): String?
    fun u(): o.e1_2?
    fun r(): D4.j_2?
    fun e(): s7.c_2?
    fun f(): s7.e_2?
    fun o(): Int
}
