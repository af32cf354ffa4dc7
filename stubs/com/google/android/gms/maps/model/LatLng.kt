// Stand-in for the Maps SDK's LatLng and LatLngBounds: value holders.
package com.google.android.gms.maps.model

/**
 * Keeps coordinates as given, whereas the Maps SDK clamps latitude and wraps longitude.
 */
data class LatLng(val latitude: Double, val longitude: Double)
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng)
