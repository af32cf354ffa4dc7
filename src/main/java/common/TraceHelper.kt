package common

import android.os.Trace

object TraceHelper {
    fun beginSection(name: String) = Trace.beginSection(name)
}
