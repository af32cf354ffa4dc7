package pigeon

import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_SATELLITE
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI

/** Finalization listener of an instance manager: holds the Dart instance-manager API in [manager]. */
class PigeonHostApi(val manager: Any) {
    companion object {
        private val NAMES =
            mapOf(
                TRANSPORT_CELLULAR to "mobile",
                TRANSPORT_WIFI to "wifi",
                TRANSPORT_BLUETOOTH to "bluetooth",
                TRANSPORT_ETHERNET to "ethernet",
                TRANSPORT_VPN to "vpn",
                TRANSPORT_SATELLITE to "satellite",
            )

        /** connectivity_plus names of the transports in [caps]; any other transport is "other", none is "none". */
        fun connectivityTypes(caps: NetworkCapabilities?): List<String> =
            (TRANSPORT_CELLULAR..TRANSPORT_SATELLITE)
                .filter { caps?.hasTransport(it) == true }
                .map { NAMES[it] ?: "other" }
                .distinct()
                .ifEmpty { listOf("none") }
    }
}
