package app.channel

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import io.flutter.plugin.common.MethodChannel

/** Results waiting for an activity to return, by request code; each is answered exactly once. */
object PendingResults {
    private val waiting = HashMap<Int, MethodChannel.Result>()

    fun launch(activity: Activity, requestCode: Int, intent: Intent, result: MethodChannel.Result) {
        waiting.put(requestCode, result)?.error("superseded", "A newer request took its place", null)
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            waiting.remove(requestCode)
            result.error("not_available", e.message, null)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val result = waiting.remove(requestCode) ?: return false
        val b = data?.extras ?: Bundle.EMPTY
        @Suppress("DEPRECATION")
        val extras =
            b.keySet().associateWith {
                when (val v = b.get(it)) {
                    null, is String, is Int, is Long, is Double, is Boolean -> v
                    else -> v.toString()
                }
            }
        result.success(mapOf("resultCode" to resultCode, "extras" to extras))
        return true
    }
}
