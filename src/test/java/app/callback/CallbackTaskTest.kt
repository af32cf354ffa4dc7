/*
 * Runs CallbackTask, a Runnable whose trailing integer selects what it does with the four values
 * before it, against test doubles and Robolectric shadows. Each test builds a target and runs the
 * task, either synchronously or on a background thread it joins. When the action posts its reply
 * to the main looper, the test drains that looper before reading results. Rec records every
 * callback in arrival order, so a test can compare the whole sequence at once. The Firestore tests
 * share the field path n, three documents and one converted document, while every other double is
 * built inside its own test.
 */
package app.callback

import analytics.AnalyticsHandler
import android.app.Activity
import android.content.Intent
import android.graphics.pdf.*
import android.hardware.camera2.*
import android.media.RingtoneManager.*
import android.net.Uri
import android.net.http.*
import android.os.*
import android.webkit.*
import app.bridge.PigeonReferenceQueue
import audio.AudioController
import cache.ByteStore
import calls.CallProvider
import capture.*
import client.*
import com.cloudwebrtc.webrtc.utils.*
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.tasks.*
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.*
import datastore.*
import forwarding.MainThreadReply
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.*
import io.flutter.plugins.firebase.firestore.*
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import launcher.UrlLauncher
import messaging.ReplySink
import org.apache.pdfbox.pdmodel.*
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.webrtc.audio.*
import pigeon.BridgeRegistrar
import printing.PdfRasterJob
import proto.ServiceMethods
import queue.WorkQueue
import remote.NetworkLayer
import ringtone.RingtonePicker
import serialization.ProtoSerializer
import support.*
import time.TimestampValue
import webview.ForwardingWebViewClient
import webview.WebViewClientBridge

/**
 * Registers the ShadowPdfRenderer and ShadowPage shadows for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPage::class])
class CallbackTaskTest {
    /**
     * One recorder for every callback style the tasks use. d and b store the value or throwable as
     * is, success wraps its value as ["success", value], and error stores [code, message,
     * details], so a single list shows both which path fired and with what.
     */
    class Rec : MethodChannel.Result, EventChannel.EventSink, q_2<Any?> {
        val calls = ArrayList<Any?>()
        /**
         * Fails unless exactly one callback arrived, so it also checks that nothing answered
         * twice.
         */
        val one get() = calls.single()
        override fun d(result: Any?) { calls.add(result) }
        override fun b(error: Throwable) { calls.add(error) }
        override fun success(result: Any?) { calls.add(listOf("success", result)) }
        override fun error(code: String?, message: String?, details: Any?) { calls.add(listOf(code, message, details)) }
        override fun notImplemented() {}
    }

    @Test
    fun relaysCaptureEventsAndSubmits() {
        val seen = ArrayList<Any?>()
        val wrapper = CaptureCallbackWrapper(object : CaptureListener {
            override fun onCaptureCompleted(s: CameraCaptureSession?, r: CaptureRequest?, t: TotalCaptureResult?) { seen.add(t) }
            override fun onCaptureFailed(s: CameraCaptureSession?, r: CaptureRequest?, f: CaptureFailure?) { seen.add(f) }
        })
        val failure = CaptureFailure(null, 0, false, 1, 2L, null)
        // Ids 0 and 1 relay to the listener's completed and failed callbacks, passing the fourth
        // argument through. A null total result and then the failure therefore land in seen in
        // call order.
        CallbackTask(wrapper, null, null, null, 0).run()
        CallbackTask(wrapper, null, null, failure, 1).run()
        assertEquals(listOf(null, failure), seen)
        val (controller, config, executor) = Triple(CaptureController(), CaptureConfig(), Executor { it.run() })
        // Id 8 does not relay an event; it queues the config, the executor and the fourth argument
        // on the controller as one Triple in pending.
        CallbackTask(controller, config, executor, null, 8).run()
        assertEquals(listOf(Triple(config, executor, null)), controller.pending)
    }

    /**
     * Runs the id 2 job on a separate thread and joins it. It then idles the main looper so that
     * anything the job posts there is applied before the caller reads pages, ended and error.
     */
    private fun raster(bytes: ByteArray, pages: ArrayList<Int>?, scale: Double): PdfRasterJob {
        val job = PdfRasterJob(RuntimeEnvironment.getApplication())
        Thread { CallbackTask(job, bytes, pages, scale, 2).run() }.apply { start(); join() }
        return job.also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun rastersPdfPagesInOrder() {
        // Builds a real two-page PDF in memory with PDFBox: page 0 is 100x200 points and page 1 is
        // 300x150.
        val pdf = PDDocument().use { d ->
            d.addPage(PDPage(PDRectangle(100f, 200f)))
            d.addPage(PDPage(PDRectangle(300f, 150f)))
            ByteArrayOutputStream().also { d.save(it) }.toByteArray()
        }
        // The page list [1, 0] renders only those pages, in that order. Each size is the point
        // size times the scale, at 4 bytes per pixel. Page 1 at 0.5 is 150x75, giving 150*75*4 =
        // 45000 bytes; page 0 is 50x100, giving 20000.
        val listed = raster(pdf, arrayListOf(1, 0), 0.5)
        assertEquals(listOf(listOf(150, 75, 45000), listOf(50, 100, 20000)), listed.pages.map { listOf(it.width, it.height, it.pixels.capacity()) })
        // A null page list renders every page in document order. At 1.5, page 0 is 150x300 (180000
        // bytes) and page 1 is 450x225 (405000 bytes).
        val all = raster(pdf, null, 1.5)
        assertEquals(listOf(listOf(150, 300, 180000), listOf(450, 225, 405000)), all.pages.map { listOf(it.width, it.height, it.pixels.capacity()) })
        assertEquals(listOf(true, null, true, null), listOf(listed.ended, listed.error, all.ended, all.error))
        // No file whose name starts with printing may remain in the cache directory after a job.
        assertTrue(all.context.cacheDir.list()!!.none { it.startsWith("printing") })
        // Bytes that are not a PDF still end the job, with no pages and a non-null error.
        val notPdf = raster("not a pdf".toByteArray(), null, 1.0)
        assertEquals(listOf(true, 0, true), listOf(notPdf.ended, notPdf.pages.size, notPdf.error != null))
    }

    @Test
    fun forwardsWebViewClientEvents() {
        // The DartExecutor double records each outgoing message as a triple of channel, payload
        // and reply callback.
        val dart = DartExecutor()
        val manager = PigeonReferenceQueue(Any(), 5)
        val client = ForwardingWebViewClient(WebViewClientBridge(BridgeRegistrar(dart, manager)))
        // The client is registered here so that its identifier can head every message payload.
        val id = manager.addHostCreatedInstance(client)
        val view = WebView(RuntimeEnvironment.getApplication())
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://a.b"); override fun isForMainFrame() = true; override fun isRedirect() = false
            override fun hasGesture() = false; override fun getMethod() = "GET"; override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() { override fun getErrorCode() = -2; override fun getDescription() = "down" }
        val events = listOf(
            listOf(3, "onFormResubmission", Message.obtain(), Message.obtain()),
            listOf(4, "onReceivedSslError", SslErrorHandler(), SslError(0, null as SslCertificate?, "https://a.b")),
            listOf(5, "onReceivedRequestError", request, error),
            listOf(6, "onReceivedHttpError", request, WebResourceResponse(null, null, null)),
        )
        // Each event entry is [id, Dart method, third argument, fourth argument]. Ids 3 to 6 send
        // form resubmission, SSL error, request error and HTTP error.
        val send = { c: Any -> for (e in events) CallbackTask(c, view, e[2], e[3], e[0] as Int).run() }
        send(client)
        // Every event becomes one message on the WebViewClient channel for its method, with the
        // payload [client id, view, argument, argument].
        assertEquals(events.map { "dev.flutter.pigeon.webview_flutter_android.WebViewClient.${it[1]}" to listOf(id, view, it[2], it[3]) }, dart.sent.map { it.first to it.second })
        // Invokes every stored reply callback with an empty list, standing in for a successful
        // Dart reply.
        dart.sent.forEach { it.third!!(listOf<Any?>()) }
        // A second client over the same API, never added to the instance manager, sends nothing,
        // so the count stays at four.
        send(ForwardingWebViewClient(client.api))
        assertEquals(4, dart.sent.size)
    }

    @Test
    fun opensRingtonePickerAndUrl() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val uri = Uri.parse("content://media/1")
        // Id 7 starts the ringtone picker for result with the picker's request code. The type
        // string Alarm selects TYPE_ALARM and preselects existingUri, while any other string falls
        // back to TYPE_ALL.
        CallbackTask(activity, RingtonePicker(42), "Alarm", MethodCall("pick", mapOf("existingUri" to "$uri")), 7).run()
        CallbackTask(activity, RingtonePicker(42), "other", MethodCall("pick", null), 7).run()
        val picked = {
            shadowOf(activity).nextStartedActivityForResult.let { r ->
                with(r.intent) { listOf(r.requestCode, action, getIntExtra(EXTRA_RINGTONE_TYPE, 0), getParcelableExtra(EXTRA_RINGTONE_EXISTING_URI, Uri::class.java), getBooleanExtra(EXTRA_RINGTONE_SHOW_DEFAULT, false) && getBooleanExtra(EXTRA_RINGTONE_SHOW_SILENT, false)) }
            }
        }
        // The shadow hands started activities back last-started first. So this first check sees
        // the second call: type other with no arguments, giving TYPE_ALL and no existing URI.
        assertEquals(listOf(42, ACTION_RINGTONE_PICKER, TYPE_ALL, null, true), picked())
        // This is the first call: Alarm gives TYPE_ALARM and the existingUri string parsed back
        // into a Uri. Both calls show the default and silent entries.
        assertEquals(listOf(42, ACTION_RINGTONE_PICKER, TYPE_ALARM, uri, true), picked())
        val result = Rec()
        val url = Uri.parse("https://x.y")
        // Id 21 starts an ACTION_VIEW intent for the URL and answers success with true.
        CallbackTask(activity, url, UrlLauncher(), result, 21).run()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, url, listOf("success", true)), listOf(view.action, view.data, result.one))
    }

    @Test
    fun forwardsErrors() {
        val r = Rec()
        // Ids 9 and 11 to 14 each deliver an error with the given code, message and details,
        // whether the target is the plain Rec or one of the thread wrappers. The StringBuilder
        // details arrive as the string d11. Since the looper is never idled, every wrapper must
        // reach Rec synchronously for the order to match call order.
        CallbackTask(MainThreadReply(r), "c9", "m9", 9, 9).run()
        CallbackTask(r, "c11", "m11", StringBuilder("d11"), 11).run()
        CallbackTask(MainThreadReply(r), "c12", null, null, 12).run()
        CallbackTask(AnyThreadResult(r), "c13", "m13", listOf(13), 13).run()
        CallbackTask(AnyThreadSink(r), "c14", "m14", null, 14).run()
        assertEquals(listOf(listOf("c9", "m9", 9), listOf("c11", "m11", "d11"), listOf("c12", null, null), listOf("c13", "m13", listOf(13)), listOf("c14", "m14", null)), r.calls)
    }

    @Test
    fun prewarmsAndAnswersOnMainThread() {
        val (audio, module, options) = Triple(AudioController(Handler(Looper.getMainLooper())), JavaAudioDeviceModule(), AudioProcessingOptions())
        val (ok, failed) = Rec() to Rec()
        // Id 10 prewarms recording on the module and answers through the AudioController's
        // main-thread Handler, so nothing reaches either Rec until the looper runs.
        CallbackTask(module, options, audio, ok, 10).run()
        val broken = object : JavaAudioDeviceModule() { override fun prewarmRecording(options: AudioProcessingOptions?) = throw IllegalStateException("busy") }
        // A throwing prewarm is logged rather than reported, so failed still receives success with
        // null.
        CallbackTask(broken, null, audio, failed, 10).run()
        assertEquals(0, ok.calls.size + failed.calls.size)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(options), module.prewarmed)
        assertEquals(List(2) { listOf("success", null) }, ok.calls + failed.calls)
        // The exception is logged exactly once, with its message intact.
        assertEquals("busy", ShadowLog.getLogsForTag("LiveKitPlugin").single().throwable.message)
    }

    @Test
    fun setsUserPropertyAndStoresBytes() {
        val measurement = y3_2()
        val source = TaskCompletionSource<Any?>()
        // Id 18 sets the user property on the measurement double and completes the source with
        // null, so a later trySetResult returns false.
        CallbackTask(AnalyticsHandler(FirebaseAnalytics(measurement)), "plan", "pro", source, 18).run()
        assertEquals(mapOf("plan" to "pro"), measurement.userProperties)
        assertEquals(listOf(false, null), listOf(source.trySetResult(1), source.task.result))
        val store = ByteStore()
        val replies = ArrayList<ByteBuffer?>()
        // Id 20 with bytes stores them under the key and replies with them. With null bytes it
        // reads the key back, replying null for a key that was never written.
        for ((key, bytes) in listOf("k" to byteArrayOf(1, 2), "k" to null, "other" to null)) CallbackTask(store, ReplySink { replies.add(it) }, key, bytes, 20).run()
        assertEquals(listOf(ByteBuffer.wrap(byteArrayOf(1, 2)), ByteBuffer.wrap(byteArrayOf(1, 2)), null), replies)
    }

    private val n = u_2.a("n")

    private val docs = listOf(mapOf("n" to 1L), mapOf("n" to 2L), mapOf("n" to 6L))
    private val doc = g0_2(mapOf("x" to 1), TimestampValue(1, 500_000_000), TimestampValue(2, 0), DocumentReference("rooms/a"))
    /**
     * doc's timestamps, 1 s plus 500000000 ns and 2 s, become 1500 and 2000 milliseconds. docOut
     * lists the path, first time, second time and data, in that order.
     */
    private val docOut = listOf("rooms/a", 1500L, 2000L, mapOf("x" to 1))

    /**
     * Runs the tasks one after another on one new thread and blocks until that thread ends, so
     * each result is in place before the next assertion.
     */
    private fun offMain(vararg tasks: CallbackTask) = Thread { tasks.forEach { it.run() } }.apply { start(); join() }

    private fun out(d: Any?) = (d as y_2).let { listOf(it.a, it.b, it.c, it.d) }

    @Test
    fun aggregatesFromServerOnly() {
        val query = e_2(docs, listOf(b_2(), c_2(n, "sum"), a_2(n, "average")))
        val asked = listOf(k(n_2.COUNT, null), k(n_2.SUM, "n"), k(n_2.AVERAGE, "n"))
        val (ok, cache) = Rec() to Rec()
        // Id 15 with SERVER answers a list of results through Rec.d; with CACHE it fails through
        // Rec.b with an IllegalArgumentException.
        offMain(CallbackTask(query, m_2.SERVER, asked, ok, 15), CallbackTask(query, m_2.CACHE, asked, cache, 15))
        // Over n = 1, 2 and 6: count 3, sum 9 and average 9 / 3 = 3, all reported as doubles.
        val expected = listOf(listOf(n_2.COUNT, null, 3.0), listOf(n_2.SUM, "n", 9.0), listOf(n_2.AVERAGE, "n", 3.0))
        assertEquals(expected, (ok.one as List<*>).map { (it as l_2).let { r -> listOf(r.type, r.b, r.c) } })
        assertEquals("Unknown AggregateSource value: CACHE", (cache.one as IllegalArgumentException).message)
    }

    @Test
    fun executesPipelineAndNamedQuery() {
        val app = r_2("app")
        // Seeds the per-app double with doc and a second document lacking path and timestamps,
        // plus a clock fixed at 3 s.
        i_2.a(app).apply { documents.addAll(listOf(doc, g0_2(mapOf("x" to 2), null, null, null))); clock = { TimestampValue(3, 0) } }
        val (ok, noTime) = Rec() to Rec()
        // Id 16 runs the pipeline. The snapshot's execution time is the clock in milliseconds,
        // 3000, and the bare document converts to nulls alongside its data.
        offMain(CallbackTask(app, listOf(mapOf("stage" to "collection")), null, ok, 16))
        i_2.a(app).clock = { null }
        // With the clock returning null, the task fails with an IllegalStateException instead of
        // building a snapshot.
        offMain(CallbackTask(app, emptyList<Any>(), null, noTime, 16))
        val snapshot = ok.one as z_2
        assertEquals(3000L to listOf(docOut, listOf(null, null, null, mapOf("x" to 2))), snapshot.b to snapshot.a!!.map { out(it) })
        assertEquals("Nonnull field \"executionTime\" is null.", (noTime.one as IllegalStateException).message)
        i_2.a(app).namedQueries["recent"] = l0(listOf(doc))
        val options = x_2(PigeonSource.SERVER, PigeonTimestampBehavior.NONE)
        val (found, missing) = Rec() to Rec()
        // Id 17 runs a registered named query and returns its converted documents. An unknown name
        // fails with a NullPointerException carrying the loadBundle hint.
        offMain(CallbackTask(app, "recent", found, options, 17), CallbackTask(app, "never", missing, options, 17))
        assertEquals(listOf(docOut), (found.one as List<*>).map { out(it) })
        assertEquals("Named query has not been found. Please check it has been loaded properly via loadBundle().", (missing.one as NullPointerException).message)
    }

    @Test
    fun runsServerAggregation() {
        // Runs each job inline; every layer shares it, so the RPC completes without extra threads.
        val direct = WorkQueue { it.run() }
        val root = "projects/p/databases/d/documents"
        val server = FirestoreServer(mapOf("$root/rooms" to docs))
        val datastore = RpcDatastore(ProtoSerializer(root), RpcChannel(CallProvider(Tasks.forResult(server), direct), direct), direct)
        // The second sum over n is a duplicate, so only three aggregations reach the server.
        val fields = i0_2(listOf(b_2(), c_2(n, "sum"), c_2(n, "sum"), a_2(n, "average")))
        val (answer, offline) = TaskCompletionSource<Any?>() to TaskCompletionSource<Any?>()
        // Id 19 runs the aggregation through an online network layer. The same query on an offline
        // layer with no datastore fails instead.
        CallbackTask(DatabaseClient(RemoteHolder(NetworkLayer(true, datastore))), QueryModel("rooms"), fields, answer, 19).run()
        CallbackTask(DatabaseClient(RemoteHolder(NetworkLayer(false, null))), QueryModel("rooms"), fields, offline, 19).run()
        shadowOf(Looper.getMainLooper()).idle()
        // Results are keyed by kind and field as count, sum_n and average_n. Count and sum come
        // back as longs and the average as a double.
        assertEquals(mapOf("count" to 3L, "sum_n" to 9L, "average_n" to 3.0), answer.task.result)
        val request = server.requests.single()
        val query = request.aggregationQuery!!
        assertEquals(listOf(root, "rooms"), listOf(request.parent, query.query!!.collectionId))
        val sent = query.aggregations.map { listOf(it.alias, it.count != null, it.sum?.field?.fieldPath, it.average?.field?.fieldPath) }
        // Aliases are numbered in request order from aggregate_1, and each entry sets only its
        // count, sum or average part.
        assertEquals(listOf(listOf("aggregate_1", true, null, null), listOf("aggregate_2", false, "n", null), listOf("aggregate_3", false, null, "n")), sent)
        assertEquals("google.firestore.v1.Firestore/RunAggregationQuery", ServiceMethods.aggregationMethod!!.fullName)
        // Offline, the task fails with an exception whose code is UNAVAILABLE.
        assertEquals(I_2.UNAVAILABLE, (offline.task.exception as J_2).code)
    }
}
