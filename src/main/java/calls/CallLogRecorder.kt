package calls

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CallLog

object CallLogRecorder {
    /** Writes one finished call into the system call log; chatId and otherUserId have no column there. */
    fun record(context: Context, type: String, name: String, startedAtMillis: Long, durationSeconds: Int, chatId: String, otherUserId: String): Boolean {
        val t =
            when (type) {
                "incoming" -> CallLog.Calls.INCOMING_TYPE
                "outgoing" -> CallLog.Calls.OUTGOING_TYPE
                "missed" -> CallLog.Calls.MISSED_TYPE
                "rejected" -> CallLog.Calls.REJECTED_TYPE
                else -> return false
            }
        if (context.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) return false
        val row =
            ContentValues().apply {
                put(CallLog.Calls.TYPE, t)
                put(CallLog.Calls.DATE, startedAtMillis)
                put(CallLog.Calls.DURATION, durationSeconds)
                put(CallLog.Calls.CACHED_NAME, name)
                put(CallLog.Calls.NUMBER, "")
            }
        return runCatching { context.contentResolver.insert(CallLog.Calls.CONTENT_URI, row) != null }.getOrDefault(false)
    }
}
