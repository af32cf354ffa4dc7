/*
 * Launches MainActivity under Robolectric and talks to it through the method channels it
 * registers, picked by index into CHANNELS. call feeds a MethodCall straight into the engine's
 * Dart executor and then idles the main looper, so any answer posted there reaches the Reply.
 * Reply flattens success, error and notImplemented into one list, with each error recorded as
 * error:code. Tests that hand off to another app check the started intent, then return a result to
 * settle the pending call.
 */
package com.crowwe.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.provider.CallLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    class Reply : MethodChannel.Result {
        val got = ArrayList<Any?>()
        override fun success(result: Any?) { got += result }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { got += "error:$errorCode" }
        override fun notImplemented() { got += "notImplemented" }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds, creates, starts and resumes the activity with the given launch intent, a plain
     * ACTION_MAIN by default.
     */
    private fun launch(i: Intent = Intent(Intent.ACTION_MAIN)) = Robolectric.buildActivity(MainActivity::class.java, i).setup()

    private fun MainActivity.call(channel: Int, method: String, args: Map<String, Any?>? = null) =
        Reply().also {
            flutterEngine!!.dartExecutor.handleMessageFromDart(MainActivity.CHANNELS[channel], MethodCall(method, args), it)
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * Expects exactly one answer; single fails if the call answered twice or not at all.
     */
    private fun MainActivity.answer(channel: Int, method: String, args: Map<String, Any?>? = null) = call(channel, method, args).got.single()

    /**
     * An exported activity entry, used to make the package manager resolve an intent.
     */
    private fun resolve(pkg: String, name: String) =
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; this.name = name; exported = true } }

    @Test
    fun isAvailableAnswersFalseWithoutPosApp() {
        // No activity resolves the POS intents by default, so availability is false.
        assertEquals(false, launch().get().answer(0, "isAvailable"))
    }

    @Test
    fun posDiscoverySeesAResolvingPosApp() {
        val a = launch().get()
        val pm = shadowOf(a.packageManager)
        // Availability needs both an activity that resolves the print intent and the installed
        // package.
        pm.addResolveInfoForIntent(Intent("com.flutterwave.pos.PRINT"), resolve("com.flutterwave.pos", "Print"))
        pm.installPackage(PackageInfo().apply { packageName = "com.flutterwave.pos" })
        assertEquals(true, a.answer(0, "isAvailable"))
        val d = a.answer(0, "diagnostics") as Map<*, *>
        // Diagnostics keys come in a fixed order. Each intent gets a list of the activities that
        // resolve it, written as package/name exported=flag.
        assertEquals(listOf("manufacturer", "model", "sdk", "PARAMETERS", "TRANSACTION", "PRINT", "apps", "known"), d.keys.toList())
        assertEquals(listOf("com.flutterwave.pos/Print exported=true"), d["PRINT"])
        assertEquals(emptyList<String>(), d["TRANSACTION"])
        assertEquals(listOf("com.flutterwave.pos"), d["known"])
    }

    @Test
    fun payHandsOffAndAnswersWhenThePosActivityReturns() {
        val a = launch().get()
        // Pay starts the transaction activity for result with request code 7302 and answers
        // nothing until that activity returns.
        val r = a.call(0, "pay", mapOf("amount" to "100", "shouldPrint" to true))
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals("com.flutterwave.pos.TRANSACTION", started.intent.action)
        assertEquals(7302, started.requestCode)
        val ver = a.packageManager.getPackageInfo(a.packageName, 0).versionName ?: "acme"
        // The amount and the print flag pass into a JSON PAY extra, together with a fixed card
        // type, the barcode flag and the app's version name.
        val pay = """{"amount":"100","shouldPrint":true,"transactionType":["CARD"],"withBarCode":false,"appVersion":"$ver"}"""
        assertEquals(pay, started.intent.getStringExtra("PAY"))
        assertTrue(r.got.isEmpty())
        // Extras of the returned intent are copied into a map, with the Uri turned into its
        // string; RESULT_OK arrives as -1.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("status", "ok").putExtra("n", 3).putExtra("u", Uri.parse("x:y")))
        assertEquals(listOf(mapOf("resultCode" to -1, "extras" to mapOf("status" to "ok", "n" to 3, "u" to "x:y"))), r.got)
    }

    @Test
    fun printAndParametersHandOffAndANewerRequestSupersedes() {
        val a = launch().get()
        val first = a.call(0, "print", mapOf("receipt" to "r1"))
        // A second print while the first still waits answers the first with error superseded, and
        // only the newer receipt is sent.
        a.call(0, "print", mapOf("receipt" to "r2"))
        assertEquals(listOf("error:superseded"), first.got)
        val print = shadowOf(a).nextStartedActivityForResult
        assertEquals("com.flutterwave.pos.PRINT" to 7303, print.intent.action to print.requestCode)
        assertEquals("r2", print.intent.getStringExtra("RECEIPT"))
        // Blank logo text leaves CUSTOM_LOGO out, while the merchant name extra is still set.
        a.call(0, "parameters", mapOf("logo" to " "))
        val params = shadowOf(a).nextStartedActivityForResult
        assertEquals("com.flutterwave.pos.PARAMETERS" to 7301, params.intent.action to params.requestCode)
        assertEquals("Acme", params.intent.getStringExtra("MERCHANT_NAME"))
        assertFalse(params.intent.hasExtra("CUSTOM_LOGO"))
    }

    @Test
    fun badPosInputIsRejectedAndAMissingPosAppIsReported() {
        val a = launch().get()
        // A blank or missing amount and an empty receipt are rejected before any activity starts.
        assertEquals("error:bad_amount", a.answer(0, "pay", mapOf("amount" to " ")))
        assertEquals("error:bad_amount", a.answer(0, "pay"))
        assertEquals("error:bad_receipt", a.answer(0, "print", mapOf("receipt" to "")))
        assertNull(shadowOf(a).nextStartedActivityForResult)
        // checkActivities makes starting an unresolved intent fail, which pay reports as
        // not_available.
        shadowOf(app).checkActivities(true)
        assertEquals("error:not_available", a.answer(0, "pay", mapOf("amount" to "5")))
    }

    @Test
    fun callServiceStartsWithItsNotificationAndStops() {
        val a = launch().get()
        // Start answers true and starts the foreground call service; listenOnly gives an intent
        // with screenShare false.
        assertEquals(true, a.answer(1, "start", mapOf("title" to "Ada", "text" to "On call", "listenOnly" to true)))
        val i = shadowOf(app).nextStartedService
        assertEquals(CrowweCallForegroundService::class.java.name, i.component!!.className)
        assertFalse(i.getBooleanExtra("screenShare", true))
        // The service started with that intent uses the title and text from the call as its
        // foreground notification.
        val s = Robolectric.buildService(CrowweCallForegroundService::class.java, i).create().startCommand(0, 1).get()
        val n = shadowOf(s).lastForegroundNotification
        assertEquals("Ada", n.extras.getString("android.title"))
        assertEquals("On call", n.extras.getString("android.text"))
        // Stop answers null and stops the service.
        assertNull(a.answer(1, "stop"))
        assertEquals(CrowweCallForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun televisionIsDetectedByTheLeanbackFeature() {
        val a = launch().get()
        assertEquals(false, a.answer(2, "isTelevision"))
        // The leanback system feature alone decides isTelevision.
        shadowOf(a.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertEquals(true, a.answer(2, "isTelevision"))
    }

    @Test
    fun launchStateIsHandedOutOnce() {
        val a = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://crowwe.app/c/1")).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).putExtra("missedChatId", "c1")).get()
        // Each launch value is handed out once. On the second read the leanback launch flag
        // becomes false, and the missed chat ID and app link become empty strings.
        assertEquals(listOf(true, false), listOf(a.answer(2, "consumeTvLaunch"), a.answer(2, "consumeTvLaunch")))
        assertEquals(listOf("c1", ""), listOf(a.answer(5, "consumeInitialChatId"), a.answer(5, "consumeInitialChatId")))
        assertEquals(listOf("https://crowwe.app/c/1", ""), listOf(a.answer(5, "consumeInitialAppLink"), a.answer(5, "consumeInitialAppLink")))
    }

    @Test
    fun aShareIsCopiedAndHandedOutOnce() {
        val c = launch()
        val uri = Uri.parse("content://files/7")
        shadowOf(c.get().contentResolver).registerInputStream(uri, ByteArrayInputStream("png".toByteArray()))
        // Sending a share copies each stream into the cache's shared directory as index_item, and
        // holds the text and MIME type for one later read.
        c.newIntent(Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "hi").putExtra(Intent.EXTRA_STREAM, uri))
        val share = c.get().answer(2, "consumePendingShare") as Map<*, *>
        val path = (share["files"] as List<*>).single() as String
        assertEquals(File(c.get().cacheDir, "shared/0_item").path, path)
        assertEquals("png", File(path).readText())
        assertEquals(listOf("hi", "image/png", 1), listOf(share["text"], share["mimeType"], share["attachmentCount"]))
        // Reading the share clears it, so a second read answers null.
        assertNull(c.get().answer(2, "consumePendingShare"))
    }

    @Test
    fun recordCallWritesTheCallLogOnlyWithPermission() {
        val a = launch().get()
        val call = mapOf("type" to "missed", "name" to "Ada", "startedAtMillis" to 1_700_000_000_000L, "durationSeconds" to 5)
        // Without WRITE_CALL_LOG the call answers false and writes nothing.
        assertEquals(false, a.answer(3, "recordCall", call))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG)
        assertEquals(true, a.answer(3, "recordCall", call))
        val row = shadowOf(a.contentResolver).insertStatements.single()
        assertEquals(CallLog.Calls.CONTENT_URI, row.uri)
        assertEquals(CallLog.Calls.MISSED_TYPE, row.contentValues.getAsInteger(CallLog.Calls.TYPE))
        // One row goes into the call log: missed maps to MISSED_TYPE, and the start time, duration
        // and name fill DATE, DURATION and CACHED_NAME.
        assertEquals(listOf(1_700_000_000_000L, 5L, "Ada"), listOf(row.contentValues.getAsLong(CallLog.Calls.DATE), row.contentValues.getAsLong(CallLog.Calls.DURATION), row.contentValues.getAsString(CallLog.Calls.CACHED_NAME)))
    }

    @Test
    fun telecomAudioAndUnknownMethodsAreNotImplemented() {
        val a = launch().get()
        // Channels 4 and 6, and unknown methods on channel 0, answer notImplemented.
        assertEquals(listOf("notImplemented", "notImplemented", "notImplemented"), listOf(a.answer(4, "hold"), a.answer(6, "route"), a.answer(0, "refund")))
    }

    @Test
    fun ringtoneServiceStopsItselfAfterTheTimeout() {
        // Gives the default ringtone URI media info, which the MediaPlayer shadow needs before it
        // can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), ShadowMediaPlayer.MediaInfo(1000, 0))
        val s = Robolectric.buildService(CrowweIncomingCallRingtoneService::class.java, Intent().putExtra("timeoutMs", 5000L)).create().startCommand(0, 1).get()
        // With a 5000 ms timeout, the service is still running at 4000 ms and has stopped itself
        // once another 1000 ms pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertFalse(shadowOf(s).isStoppedBySelf)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(shadowOf(s).isStoppedBySelf)
    }
}
