/*
 * Runs one deferred piece of work chosen by caseId, taking four untyped arguments and casting each
 * one to the type the chosen branch needs. The branches do the following: forward camera capture
 * outcomes; rasterize PDF pages and post them to the main looper; relay WebView client events over
 * a message channel; launch ringtone-picker and URL intents; and finish pending results with
 * errors. Others run Firestore aggregate, pipeline and named-query reads, build and send an
 * aggregation RPC, update analytics and write to a byte store. Whoever builds the task must pass
 * the arguments in the order and with the types the chosen branch casts to, or run() throws
 * ClassCastException. The branches that call Tasks.await block their thread, while results meant
 * for the main thread are posted through a main-looper Handler.
 */
package app.callback

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.media.RingtoneManager
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelFileDescriptor
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import com.google.android.gms.internal.measurement.i3
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.analytics.FirebaseAnalytics

import failures.Failures

import pigeonutil.ErrorReporter
import pigeonutil.PigeonConverter
import pigeonutil.PipelineRunner

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Objects
import java.util.concurrent.Executor

import io.flutter.plugins.firebase.firestore.i_2
import io.flutter.plugins.firebase.firestore.k
import io.flutter.plugins.firebase.firestore.l_2
import io.flutter.plugins.firebase.firestore.m_2
import io.flutter.plugins.firebase.firestore.n_2
import io.flutter.plugins.firebase.firestore.q_2
import io.flutter.plugins.firebase.firestore.r_2
import io.flutter.plugins.firebase.firestore.x_2
import io.flutter.plugins.firebase.firestore.y_2
import io.flutter.plugins.firebase.firestore.z_2

import analytics.AnalyticsHandler
import audio.AudioController
import cache.ByteStore
import callbacks.ResultTask
import calls.CallProvider
import capture.CaptureConfig
import capture.CaptureController
import channels.MessageSender
import client.DatabaseClient
import client.QueryModel
import client.TargetSpec
import datastore.RpcDatastore
import descriptors.MethodKind
import descriptors.MethodSpec
import forwarding.MainThreadReply
import handlers.ResultHandler
import launcher.UrlLauncher
import lists.ListUtils
import marshalling.ProtoMarshaller
import messaging.IncomingCall
import messaging.PayloadCodec
import messaging.ReplySink
import pigeon.BridgeRegistrar
import printing.PageReadyRunnable
import printing.PdfRasterJob
import printing.RasterDoneRunnable
import proto.AggregationMessage
import proto.AggregationQueryMessage
import proto.AggregationRequestMessage
import proto.AggregationResponseMessage
import proto.AverageMessage
import proto.CountMessage
import proto.FieldReferenceMessage
import proto.QueryTargetMessage
import proto.ServiceMethods
import proto.StructuredQueryMessage
import proto.SumMessage
import remote.NetworkLayer
import results.PendingResult
import ringtone.RingtonePicker
import serialization.ProtoSerializer
import support.CaptureCallbackWrapper
import support.TaskContinuation
import time.TimestampValue
import webview.ForwardingWebViewClient
import webview.ReplyHandler
import webview.WebViewClientBridge

import org.webrtc.audio.AudioProcessingOptions
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Runs one of several deferred calls; [caseId] selects the call and the four
 * arguments carry what it needs.
 */
class CallbackTask(val firstArg: Any?, val secondArg: Any?, val thirdArg: Any?, val fourthArg: Any?, val caseId: Int) : Runnable {
    /**
     * Dispatches once on caseId. Each branch casts the four arguments itself, so a task built with
     * mismatched arguments fails only when run() executes, not when it is constructed. Nullable
     * casts mark the arguments that a branch accepts as null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any caseId outside 0 to 20, including a negative one, falls through to the final else
        // branch, which opens a URL.
        when (caseId) {
            // Replays a completed camera capture to the callback held by the wrapper. The session,
            // request and result may be null and are passed on unchanged.
            0 -> {
                val wrapper = firstArg as CaptureCallbackWrapper
                val session = secondArg as CameraCaptureSession?
                val request = thirdArg as CaptureRequest?
                val captureResult = fourthArg as TotalCaptureResult?
                wrapper.callback.onCaptureCompleted(session, request, captureResult)
            }
            // Same forwarding as case 0, but for a failed capture, with the CaptureFailure as the
            // fourth argument.
            1 -> {
                val wrapper = firstArg as CaptureCallbackWrapper
                val session = secondArg as CameraCaptureSession?
                val request = thirdArg as CaptureRequest?
                val failure = fourthArg as CaptureFailure?
                wrapper.callback.onCaptureFailed(session, request, failure)
            }
            // Rasterizes PDF bytes into pixel buffers. The bytes are written to a temp file, which
            // is reopened as a descriptor for PdfRenderer. Each selected page is then rendered at
            // the given scale. Every page buffer, followed by one completion notice, is posted to
            // the main looper for the job.
            2 -> {
                val job = firstArg as PdfRasterJob
                // pdfData and pages may be null. A null pages list means every page is rendered;
                // otherwise each element must be an Int page index.
                val pdfData = secondArg as ByteArray?
                val pages = thirdArg as ArrayList<*>?
                val scale = fourthArg as Double
                // Stays null on success. When an IOException is caught, its message lands here and
                // is handed to RasterDoneRunnable.
                var errorString: String? = null
                try {
                    val file = File.createTempFile("printing", null, job.context.cacheDir)
                    val fileOutputStream = FileOutputStream(file)
                    fileOutputStream.write(pdfData)
                    fileOutputStream.close()
                    val fileInputStream = FileInputStream(file)
                    // PdfRenderer needs a seekable ParcelFileDescriptor, so the stream's
                    // descriptor is duplicated. The duplicate stays readable after the file is
                    // deleted, because an open descriptor keeps an unlinked file's data available.
                    val descriptor = ParcelFileDescriptor.dup(fileInputStream.fd)
                    // Deleting right away stops the copy from lingering in the cache directory. A
                    // failed delete is only logged, and rendering carries on.
                    if (!file.delete()) {
                        Log.e("PDF", "Unable to delete temporary file")
                    }
                    val pdfRenderer = try {
                        PdfRenderer(descriptor)
                    } catch (e: IOException) {
                        // The renderer refused the document and did not take the descriptor.
                        descriptor.close()
                        fileInputStream.close()
                        throw e
                    }
                    // With pages = [2, 0], two pages are rendered: the third, then the first. With
                    // pages null, the loop runs pdfRenderer.pageCount times over indices 0, 1, 2
                    // and so on.
                    val size = pages?.size ?: pdfRenderer.pageCount
                    for (i in 0 until size) {
                        // openPage throws for an index outside 0 until pageCount. PdfRenderer
                        // allows only one open page at a time, so each page is closed before the
                        // next one opens.
                        val page = pdfRenderer.openPage(
                            if (pages == null) i else pages[i] as Int
                        )
                        // Dimensions truncate toward zero. A 612 by 792 page at scale 1.5 gives
                        // 918 by 1188, and at scale 2.0 gives 1224 by 1584.
                        val width = (page.width * scale).toInt()
                        val height = (page.height * scale).toInt()
                        val matrix = Matrix()
                        // The same scale goes into the matrix, so the page content fills the
                        // enlarged bitmap.
                        matrix.setScale(scale.toFloat(), scale.toFloat())
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        // A null destination rectangle means the whole bitmap, and the matrix maps
                        // page coordinates onto it.
                        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        page.close()
                        // ARGB_8888 uses 4 bytes per pixel. For 1224 by 1584 pixels the buffer
                        // holds 1224 * 4 * 1584 = 7,755,264 bytes, exactly what copyPixelsToBuffer
                        // writes.
                        val buffer = ByteBuffer.allocate(width * 4 * height)
                        bitmap.copyPixelsToBuffer(buffer)
                        // The pixels now live in the buffer, so the bitmap memory is released at
                        // once rather than left for garbage collection. This matters when many
                        // large pages are rendered in a row.
                        bitmap.recycle()
                        // Each page goes to the main thread as soon as it is ready, in render
                        // order. The completion notice is posted after the loop, so it queues
                        // behind every page.
                        Handler(Looper.getMainLooper()).post(PageReadyRunnable(job, buffer, width, height))
                    }
                    pdfRenderer.close()
                    fileInputStream.close()
                } catch (e: IOException) {
                    // Only IOExceptions are caught here, whether they come from file I/O, the
                    // renderer or page rendering. Other exceptions, such as a ClassCastException
                    // from a non-Int page index, leave run() without a completion notice.
                    e.printStackTrace()
                    errorString = e.message
                }
                // Posted after success or after a caught IOException. errorString is null on
                // success and holds the exception message otherwise.
                Handler(Looper.getMainLooper()).post(RasterDoneRunnable(job, errorString, 0))
            }
            // Relays the WebView form-resubmission event over the message channel. The client,
            // view and both Message objects travel together.
            3 -> {
                val webViewClient = firstArg as ForwardingWebViewClient
                val view = secondArg as WebView
                val dontResend = thirdArg as Message
                val resend = fourthArg as Message
                val bridge: WebViewClientBridge = webViewClient.api
                val callback = ResultCallback(7)
                val registrar: BridgeRegistrar = bridge.registrar
                // A message is sent only for a client that the instance manager already holds.
                // Otherwise a missing-instance failure is built, naming the callback in its
                // message.
                if (!registrar.instanceManager.containsInstance(webViewClient)) {
                    PigeonErrors.failure(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.messenger
                    val codec: PayloadCodec = registrar.createCodec()
                    // The channel name pins the exact remote method. The argument order (client,
                    // view, then the two messages) is what gets encoded, and the reply goes to a
                    // ReplyHandler wrapping the ResultCallback.
                    MessageSender(
                        messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                        codec, null, 4, false
                    ).send(ListUtils.listOf(webViewClient, view, dontResend, resend), ReplyHandler(callback, 18))
                }
            }
            // Same relay as case 3, for an SSL error. The SslErrorHandler travels with the error;
            // calling its proceed or cancel decides whether the load continues.
            4 -> {
                val webViewClient = firstArg as ForwardingWebViewClient
                val view = secondArg as WebView
                val handler = thirdArg as SslErrorHandler
                val error = fourthArg as SslError
                val bridge: WebViewClientBridge = webViewClient.api
                val callback = ResultCallback(7)
                val registrar: BridgeRegistrar = bridge.registrar
                if (!registrar.instanceManager.containsInstance(webViewClient)) {
                    PigeonErrors.failure(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.messenger
                    val codec: PayloadCodec = registrar.createCodec()
                    MessageSender(
                        messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                        codec, null, 4, false
                    ).send(ListUtils.listOf(webViewClient, view, handler, error), ReplyHandler(callback, 19))
                }
            }
            // Same relay, for a failed resource request, sending the WebResourceRequest and the
            // WebResourceError.
            5 -> {
                val webViewClient = firstArg as ForwardingWebViewClient
                val view = secondArg as WebView
                val request = thirdArg as WebResourceRequest
                val error = fourthArg as WebResourceError
                val bridge: WebViewClientBridge = webViewClient.api
                val callback = ResultCallback(7)
                val registrar: BridgeRegistrar = bridge.registrar
                if (!registrar.instanceManager.containsInstance(webViewClient)) {
                    PigeonErrors.failure(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.messenger
                    val codec: PayloadCodec = registrar.createCodec()
                    MessageSender(
                        messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                        codec, null, 4, false
                    ).send(ListUtils.listOf(webViewClient, view, request, error), ReplyHandler(callback, 15))
                }
            }
            // Same relay, for an HTTP error, sending the request and the WebResourceResponse that
            // came back.
            6 -> {
                val webViewClient = firstArg as ForwardingWebViewClient
                val view = secondArg as WebView
                val request = thirdArg as WebResourceRequest
                val errorResponse = fourthArg as WebResourceResponse
                val bridge: WebViewClientBridge = webViewClient.api
                val callback = ResultCallback(7)
                val registrar: BridgeRegistrar = bridge.registrar
                if (!registrar.instanceManager.containsInstance(webViewClient)) {
                    PigeonErrors.failure(
                        "missing-instance-error",
                        "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.messenger
                    val codec: PayloadCodec = registrar.createCodec()
                    MessageSender(
                        messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                        codec, null, 4, false
                    ).send(ListUtils.listOf(webViewClient, view, request, errorResponse), ReplyHandler(callback, 8))
                }
            }
            // Opens the system ringtone picker. The chosen tone comes back to the activity's
            // onActivityResult under picker.requestCode.
            7 -> {
                val activity = firstArg as Activity
                val picker = secondArg as RingtonePicker
                val type = thirdArg as String
                val args = fourthArg as IncomingCall
                val i = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                // The type match ignores case: "Alarm" selects TYPE_ALARM. Anything unrecognised,
                // such as "music", falls back to TYPE_ALL.
                i.putExtra(
                    RingtoneManager.EXTRA_RINGTONE_TYPE,
                    when (type.lowercase()) {
                        "ringtone" -> RingtoneManager.TYPE_RINGTONE
                        "notification" -> RingtoneManager.TYPE_NOTIFICATION
                        "alarm" -> RingtoneManager.TYPE_ALARM
                        else -> RingtoneManager.TYPE_ALL
                    }
                )
                // A missing or null existingUri argument puts a null extra. Otherwise the string
                // is parsed as-is by Uri.parse, which does not validate it.
                val existingUri = args.argument("existingUri") as String?
                i.putExtra(
                    RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    existingUri?.let { Uri.parse(it) }
                )
                // Both the default entry and the silent entry are offered in the picker list.
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                activity.startActivityForResult(i, picker.requestCode)
            }
            // Hands the config, executor and sender straight to the controller; any of the three
            // may be null.
            8 -> (firstArg as CaptureController).submit(
                secondArg as CaptureConfig?,
                thirdArg as Executor?,
                fourthArg as MessageSender?
            )
            // Reports an error through the reply's delegate. details is passed on as-is and may be
            // any object or null.
            9 -> {
                val reply = firstArg as MainThreadReply
                val code = secondArg as String?
                val message = thirdArg as String?
                val details = fourthArg
                reply.delegate.error(code, message, details)
            }
            // Prewarms recording on the audio device module, then posts a ResultTask to the
            // controller's main handler. The pending result is therefore completed on that
            // handler's thread, whether prewarming worked or not.
            10 -> {
                val audioDeviceModule = firstArg as JavaAudioDeviceModule
                val options = secondArg as AudioProcessingOptions?
                val mainHandler = (thirdArg as AudioController).mainHandler
                val result = fourthArg as PendingResult?
                try {
                    audioDeviceModule.prewarmRecording(options)
                    mainHandler.post(ResultTask(result, 4))
                } catch (t: Throwable) {
                    // Catching Throwable keeps any failure, errors included, from leaving the
                    // task. The failure is logged and reported through a differently tagged
                    // ResultTask instead of being rethrown.
                    Log.w("LiveKitPlugin", "Failed to prewarm local recording, continuing without it", t)
                    mainHandler.post(ResultTask(result, 5))
                }
            }
            // Completes the pending result with an error whose details are the builder's text at
            // this moment. Anything appended to the StringBuilder later is not seen.
            11 -> {
                val result = firstArg as PendingResult
                val tag = secondArg as String?
                val message = thirdArg as String?
                val details = fourthArg as StringBuilder
                result.error(tag, message, details.toString())
            }
            // Same as case 9: the error goes through the reply's delegate with the details
            // unchanged.
            12 -> {
                val reply = firstArg as MainThreadReply
                val code = secondArg as String?
                val message = thirdArg as String?
                val details = fourthArg
                reply.delegate.error(code, message, details)
            }
            13 -> AnyThreadResult.a(firstArg as AnyThreadResult?, secondArg as String?, thirdArg as String?, fourthArg)
            14 -> AnyThreadSink.b(firstArg as AnyThreadSink?, secondArg as String?, thirdArg as String?, fourthArg)
            15 -> {
                // Runs an aggregate query for the SERVER source only and converts each requested
                // aggregation into a response entry. Any other source throws
                // IllegalArgumentException. Every exception, including a failed await, is reported
                // on result through ErrorReporter.
                val aggregateQuery = firstArg as com.google.firebase.firestore.e_2
                val source = secondArg as m_2
                val aggregations = thirdArg as List<*>
                val result = fourthArg as q_2<Any?>
                try {
                    when (source) {
                        m_2.SERVER -> {
                            // Tasks.await blocks this thread until the query finishes and throws
                            // if called on the main thread, so this branch has to run on a
                            // background thread.
                            val clientAggregateQuerySnapshot = Tasks.await(
                                aggregateQuery.a(com.google.firebase.firestore.g_2.SERVER)
                            )
                            val list = ArrayList<l_2>()
                            for (item in aggregations) {
                                // Each entry is switched on its a value. Kinds other than COUNT,
                                // SUM and AVERAGE fall into the empty else and add nothing to the
                                // list.
                                val aggregation = item as k
                                when (aggregation.a) {
                                    n_2.COUNT -> {
                                        // COUNT entries carry b = null and the count converted to
                                        // Double, so a count of 42 is sent as 42.0.
                                        val count: Double = clientAggregateQuerySnapshot.a().toDouble()
                                        val response = l_2()
                                        response.a(n_2.COUNT)
                                        response.b = null
                                        response.c = count
                                        list.add(response)
                                    }
                                    n_2.SUM -> {
                                        // SUM looks up the value using the aggregation's b, passed
                                        // through u_2.a. requireNonNull turns a missing sum into a
                                        // NullPointerException, which the outer catch reports. An
                                        // Integer or Long sum is widened to Double through Number.
                                        val sum = clientAggregateQuerySnapshot.b(
                                            com.google.firebase.firestore.c_2(
                                                com.google.firebase.firestore.u_2.a(aggregation.b),
                                                "sum"
                                            )
                                        )
                                        Objects.requireNonNull(sum)
                                        val value: Double = (sum as Number).toDouble()
                                        val response = l_2()
                                        response.a(n_2.SUM)
                                        response.b = aggregation.b
                                        response.c = value
                                        list.add(response)
                                    }
                                    n_2.AVERAGE -> {
                                        // Unlike SUM, AVERAGE accepts a null lookup: the response
                                        // then carries c = null rather than failing.
                                        val average = clientAggregateQuerySnapshot.c(
                                            com.google.firebase.firestore.a_2(
                                                com.google.firebase.firestore.u_2.a(aggregation.b),
                                                "average"
                                            )
                                        ) as Number?
                                        val value: Double? = average?.toDouble()
                                        val response = l_2()
                                        response.a(n_2.AVERAGE)
                                        response.b = aggregation.b
                                        response.c = value
                                        list.add(response)
                                    }
                                    else -> {}
                                }
                            }
                            // The list keeps the request order, minus any skipped kinds, and is
                            // delivered once, after every entry is built.
                            result.d(list)
                        }
                        else -> throw IllegalArgumentException("Unknown AggregateSource value: $source")
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(result, e)
                }
            }
            // Executes a pipeline over the given stages and options and turns each returned entry
            // into a y_2 record. It then delivers a z_2 holding those records and the execution
            // time. Any exception goes to ErrorReporter.
            16 -> {
                val firestore = firstArg as r_2
                val stages = secondArg as List<*>?
                val options = thirdArg as Map<*, *>?
                val result = fourthArg as q_2<Any?>
                var executionTime: Long? = null
                try {
                    val pipelineSnapshot = PipelineRunner.execute(i_2.a(firestore), stages, options)
                    val taskResult = ArrayList<y_2>()
                    for (next in pipelineSnapshot.b) {
                        val reference = next.e
                        // A missing reference gives a null path. Likewise, a missing create or
                        // update timestamp becomes null instead of failing, and a present one is
                        // stored as the value of toDate().time.
                        val path = if (reference != null) reference.d() else null
                        val createTimestamp: TimestampValue? = next.c
                        val createTime = if (createTimestamp != null) createTimestamp.toDate().time else null
                        val updateTimestamp: TimestampValue? = next.d
                        val updateTime = if (updateTimestamp != null) updateTimestamp.toDate().time else null
                        val data = next.a.p(next.b)
                        val document = y_2()
                        document.a = path
                        document.b = createTime
                        document.c = updateTime
                        document.d = data
                        taskResult.add(document)
                    }
                    // Unlike the per-entry timestamps, the execution time is required. A null here
                    // reaches the IllegalStateException below, which the catch reports like any
                    // other failure.
                    val executionTimestamp: TimestampValue? = pipelineSnapshot.a
                    if (executionTimestamp != null) {
                        executionTime = executionTimestamp.toDate().time
                    }
                    val snapshotResult = z_2()
                    snapshotResult.a = taskResult
                    if (executionTime == null) {
                        throw IllegalStateException("Nonnull field \"executionTime\" is null.")
                    }
                    snapshotResult.b = executionTime
                    result.d(snapshotResult)
                } catch (e: Exception) {
                    ErrorReporter.report(result, e)
                }
            }
            // Looks up a query by name and, if one is found, runs it with the source and timestamp
            // behaviour taken from getOptions. The snapshot is converted through PigeonConverter
            // before delivery.
            17 -> {
                val firestore = firstArg as r_2
                val queryName = secondArg as String?
                val result = thirdArg as q_2<Any?>
                val getOptions = fourthArg as x_2
                try {
                    // Both awaits block the calling thread. A null lookup result is reported
                    // through result.b with a NullPointerException, and the query is not run.
                    val clientNamedQuery = Tasks.await(i_2.a(firestore).f(queryName))
                    if (clientNamedQuery == null) {
                        result.b(NullPointerException("Named query has not been found. Please check it has been loaded properly via loadBundle()."))
                    } else {
                        result.d(
                            PigeonConverter.toQuerySnapshot(
                                Tasks.await(clientNamedQuery.c(PigeonConverter.toSource(getOptions.a))),
                                PigeonConverter.toTimestampBehavior(getOptions.b)
                            )
                        )
                    }
                } catch (e: Exception) {
                    ErrorReporter.report(result, e)
                }
            }
            18 -> {
                // Passes name and value through the handler's FirebaseAnalytics instance. The
                // TaskCompletionSource is completed with null on success, or with the caught
                // Exception on failure.
                val handler = firstArg as AnalyticsHandler
                val name = secondArg as String?
                val value = thirdArg as String?
                val taskCompletionSource = fourthArg as TaskCompletionSource<Any?>
                try {
                    val analytics: FirebaseAnalytics = handler.analytics
                    val measurement: y3_2 = analytics.a
                    measurement.a(i3(measurement, null, name, value, false))
                    taskCompletionSource.setResult(null)
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            // Builds a RunAggregationQuery request for the query's target and sends it as a
            // server-streaming call. The outcome is forwarded to taskCompletionSource, or an
            // UNAVAILABLE failure is forwarded when the network layer cannot be used.
            19 -> {
                val databaseClient = firstArg as DatabaseClient
                val queryModel = secondArg as QueryModel
                val aggregateFields = thirdArg as com.google.firebase.firestore.i0_2
                val taskCompletionSource = fourthArg as TaskCompletionSource<Any?>
                val networkLayer = databaseClient.remoteHolder.current as NetworkLayer
                val task: Task<*>
                if (networkLayer.canUseNetwork) {
                    val rpcDatastore = networkLayer.datastore as RpcDatastore
                    val serializer: ProtoSerializer = rpcDatastore.serializer
                    // The target is built once and cached on the query model. Locking on the model
                    // stops two threads from both building it and overwriting each other's result.
                    val target: TargetSpec = synchronized(queryModel) {
                        if (queryModel.cachedTarget == null) {
                            queryModel.cachedTarget = queryModel.buildTarget(queryModel.sortOrder)
                        }
                        queryModel.cachedTarget!!
                    }
                    val queryTarget: QueryTargetMessage = serializer.encodeQueryTarget(target)
                    // Maps each generated alias back to the alias of its aggregate field.
                    val aliasMap = HashMap<String, String?>()
                    val aggregationQueryBuilder = AggregationQueryMessage.newBuilder()
                    val structuredQuery: StructuredQueryMessage = queryTarget.getQuery()
                    aggregationQueryBuilder.d()
                    AggregationQueryMessage.setQuery(aggregationQueryBuilder.b as AggregationQueryMessage, structuredQuery)
                    val aggregations = ArrayList<AggregationMessage>()
                    // Aggregate fields that share an alias are sent once: only the first field
                    // with a given alias becomes an aggregation.
                    val seenAliases = HashSet<String?>()
                    val size = aggregateFields.size
                    var index = 0
                    // Generated aliases count from 1 and advance only for fields that are kept.
                    // Fields with aliases x, y, x give aggregate_1 mapped to x and aggregate_2
                    // mapped to y, and the second x is skipped.
                    var aliasIndex = 1
                    while (index < size) {
                        val aggregateField = aggregateFields[index]
                        index++
                        val alias = aggregateField.c
                        if (seenAliases.contains(alias)) {
                            continue
                        }
                        seenAliases.add(alias)
                        val nextAliasIndex = aliasIndex + 1
                        val generatedAlias = "aggregate_$aliasIndex"
                        aliasMap[generatedAlias] = alias
                        val aggregationBuilder = AggregationMessage.newBuilder()
                        val fieldBuilder = FieldReferenceMessage.newBuilder()
                        // The field reference is built for every kind, but only SUM and AVERAGE
                        // attach it; COUNT uses the default CountMessage.
                        val fieldPath = aggregateField.a()
                        fieldBuilder.d()
                        FieldReferenceMessage.setFieldPath(fieldBuilder.b as FieldReferenceMessage, fieldPath)
                        val fieldReference = fieldBuilder.b() as FieldReferenceMessage
                        if (aggregateField is com.google.firebase.firestore.b_2) {
                            val count = CountMessage.getDefaultInstance()
                            aggregationBuilder.d()
                            AggregationMessage.setCount(aggregationBuilder.b as AggregationMessage, count)
                        } else if (aggregateField is com.google.firebase.firestore.c_2) {
                            val sumBuilder = SumMessage.newBuilder()
                            sumBuilder.d()
                            SumMessage.setField(sumBuilder.b as SumMessage, fieldReference)
                            val sum = sumBuilder.b() as SumMessage
                            aggregationBuilder.d()
                            AggregationMessage.setSum(aggregationBuilder.b as AggregationMessage, sum)
                        } else {
                            // A field that is none of the three handled kinds aborts the whole
                            // request with a RuntimeException, thrown straight out of run().
                            if (aggregateField !is com.google.firebase.firestore.a_2) {
                                throw RuntimeException("Unsupported aggregation")
                            }
                            val averageBuilder = AverageMessage.newBuilder()
                            averageBuilder.d()
                            AverageMessage.setField(averageBuilder.b as AverageMessage, fieldReference)
                            val average = averageBuilder.b() as AverageMessage
                            aggregationBuilder.d()
                            AggregationMessage.setAverage(aggregationBuilder.b as AggregationMessage, average)
                        }
                        aggregationBuilder.d()
                        // Each aggregation carries its generated alias, and aliasMap links that
                        // name back to the caller's alias.
                        AggregationMessage.setAlias(aggregationBuilder.b as AggregationMessage, generatedAlias)
                        aggregations.add(aggregationBuilder.b() as AggregationMessage)
                        aliasIndex = nextAliasIndex
                    }
                    aggregationQueryBuilder.d()
                    AggregationQueryMessage.addAllAggregations(aggregationQueryBuilder.b as AggregationQueryMessage, aggregations)
                    val aggregationQuery = aggregationQueryBuilder.b() as AggregationQueryMessage
                    val requestBuilder = AggregationRequestMessage.newBuilder()
                    // The parent comes from the same encoded target as the structured query, so
                    // both parts of the request describe one target.
                    val parent = queryTarget.getParent()
                    requestBuilder.d()
                    AggregationRequestMessage.setParent(requestBuilder.b as AggregationRequestMessage, parent)
                    requestBuilder.d()
                    AggregationRequestMessage.setAggregationQuery(requestBuilder.b as AggregationRequestMessage, aggregationQuery)
                    val channel = rpcDatastore.channel
                    // Lazily creates the streaming method description, once per process.
                    var methodSpec = ServiceMethods.aggregationMethod
                    // The field is read again inside the lock. If two threads both saw null, only
                    // the first one builds and stores the spec, and the second reuses it.
                    if (methodSpec == null) {
                        synchronized(ServiceMethods::class.java) {
                            methodSpec = ServiceMethods.aggregationMethod
                            if (methodSpec == null) {
                                val specBuilder = MethodSpec.newBuilder()
                                specBuilder.type = MethodKind.SERVER_STREAMING
                                // The full name joins the service and method names. The request
                                // and response marshallers are created from the default message
                                // instances.
                                specBuilder.fullName = MethodSpec.fullMethodName("google.firestore.v1.Firestore", "RunAggregationQuery")
                                specBuilder.sampledToLocalTracing = true
                                val requestDefault = AggregationRequestMessage.getDefaultInstance()
                                specBuilder.requestMarshaller = ProtoMarshaller(requestDefault)
                                val responseDefault = AggregationResponseMessage.getDefaultInstance()
                                specBuilder.responseMarshaller = ProtoMarshaller(responseDefault)
                                methodSpec = specBuilder.build()
                                ServiceMethods.aggregationMethod = methodSpec
                            }
                        }
                    }
                    val request = requestBuilder.b() as AggregationRequestMessage
                    // source is handed, together with the request, to the completion listener on
                    // the channel's call task. Its task is then continued on the datastore's work
                    // queue with aliasMap.
                    val source = TaskCompletionSource<Any?>()
                    val callProvider: CallProvider = channel.callProvider
                    (callProvider.channelTask as Task<Any?>)
                        .continueWithTask(callProvider.asyncQueue.executor, TaskContinuation(2, callProvider, methodSpec))
                        .addOnCompleteListener(channel.workerQueue.executor, com.google.firebase.storage.r_2(channel, source, request))
                    task = source.task.continueWith(rpcDatastore.workQueue.executor, TaskContinuation(1, rpcDatastore, aliasMap))
                } else {
                    // When the network cannot be used, no request is built, and the caller gets an
                    // already-failed Task with code UNAVAILABLE.
                    task = Tasks.forException<Any?>(
                        com.google.firebase.firestore.J_2(
                            "Failed to get result from server.",
                            com.google.firebase.firestore.I_2.UNAVAILABLE
                        )
                    )
                }
                // Both paths end here, so the caller's taskCompletionSource is settled through
                // these listeners, whether the request was sent or the failure was created
                // offline.
                task.addOnSuccessListener(com.google.firebase.storage.o_2(1, taskCompletionSource))
                    .addOnFailureListener(com.google.firebase.storage.p_2(1, taskCompletionSource))
            }
            // Writes the bytes under key in the store, then responds to replySink. respond runs
            // even when the write threw, because the Throwable is caught and passed to Failures.of
            // rather than rethrown.
            20 -> {
                val store = firstArg as ByteStore
                val replySink = secondArg as ReplySink?
                val key = thirdArg as String?
                val bytes = fourthArg as ByteArray?
                try {
                    store.write(key, bytes)
                } catch (e: Throwable) {
                    Failures.of(e)
                }
                store.respond(replySink, key)
            }
            else -> {
                // Default case: opens url in whichever activity handles ACTION_VIEW, then finishes
                // the pending result through the launcher with null.
                val activity = firstArg as Activity
                val url = secondArg as Uri?
                val handler: ResultHandler = thirdArg as UrlLauncher
                val result = fourthArg as PendingResult?
                activity.startActivity(Intent(Intent.ACTION_VIEW, url))
                handler.finish(result, null)
            }
        }
    }
}
