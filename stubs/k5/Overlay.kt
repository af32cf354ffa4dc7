// Stand-in for the Maps SDK's GroundOverlayOptions (minified k5.l_2) and its image descriptor (k5.c_2).
package k5

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class c_2
/**
 * Every field starts at zero or false here; the real GroundOverlayOptions starts visible, anchored
 * at 0.5, 0.5.
 */
class l_2 {
    var a: c_2? = null
    var b: LatLng? = null
    var c = 0f
    var d = 0f
    var e: LatLngBounds? = null
    var f = 0f
    var H = 0f
    var I = false
    var L = 0f
    var M = 0f
    var Q = 0f
    var X = false
}
