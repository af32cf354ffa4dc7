package connectivity

import android.net.ConnectivityManager
import io.flutter.plugin.common.MethodChannel

class Connectivity(val manager: ConnectivityManager)

/** One pending check: the network types go to [result]. */
class ConnectivityChecker(val result: MethodChannel.Result, val source: Connectivity)
