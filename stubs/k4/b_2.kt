// Stand-in for the Maps SDK's ground-overlay options sink (minified k4.b_2).
package k4

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

interface b_2 {
    fun h(transparency: Float)
    fun m(bounds: LatLngBounds?)
    fun c(anchorU: Float, anchorV: Float)
    fun w(position: LatLng?, width: Float?, height: Float?)
    fun a(alpha: Float)
    fun setVisible(visible: Boolean)
    fun t(options: k5.c_2?)
    fun v(clickable: Boolean)
    fun p(rotation: Float)
}
