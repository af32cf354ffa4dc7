/*
 * Runs TaskRunner, a Runnable that takes one target and an integer selecting what to do with it,
 * across many small component doubles. Most tests call run synchronously and assert on the
 * target's state or on got, which collects every value a callback or MethodChannel result
 * delivers. Tests that block start a separate thread and check that it is still alive before
 * releasing it. Tests whose work is posted to the main Handler must idle the main looper before
 * asserting. The reference-queue helper prepares an instance that looks collected, so the release
 * path has work to do.
 */
package app.dispatch

import android.content.Intent
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Handler
import android.os.Looper.getMainLooper
import org.robolectric.RuntimeEnvironment.getApplication
import app.bridge.PigeonInternalInstanceManager
import app.bridge.PigeonReferenceQueue
import capture.CaptureRequest2
import capture.RequestState
import com.google.android.gms.tasks.TaskCompletionSource
import connectivity.Connectivity
import connectivity.ConnectivityChecker
import core.EmojiMetadataRepo
import core.IntentServiceTimeout
import emoji.FontLoader
import emoji.LoaderCallback
import entries.QueuedTask
import events.EventDispatcher
import events.EventStreamHandler
import events.ListenerRegistration
import events.Subscription
import executors.SerialExecutor
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import jobs.JobWaiter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import latch.CountdownLatch
import media.Connection
import media.Controller
import media.UsageCounter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import permissions.PermissionRequest
import pigeon.PigeonHostApi
import plugin.ResultPublisher
import prefs.PrefsStringSetWriter
import processing.CaptureCallbackHolder
import processing.RequestProcessor
import processing.StateUpdater
import queue.TaskQueue
import refresh.Refresher
import requests.RequestWrapper
import scheduling.Scheduler
import scopes.ScopeHolder
import scopes.ScopeOwner
import subscribers.SubscriberState
import work.PendingWork
import work.WorkHolder
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.nio.ByteBuffer
import java.util.ArrayDeque
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    /**
     * Builds a TaskRunner and runs it on the calling thread.
     */
    private fun run(target: Any, id: Int) = TaskRunner(target, id).run()

    private val ctx = getApplication()
    private val main = Handler(getMainLooper())
    private val got = ArrayList<Any?>()
    /**
     * Only success is recorded; error and notImplemented answers leave got unchanged.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) { got.add(result) }
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }

    @Test fun deferredCalls() {
        val d = EventDispatcher(main).apply { listeners.add { got.add(it) }; pending.add("e") }
        val obs = DataSetObservable().apply { registerObserver(object : DataSetObserver() { override fun onChanged() { got.add("changed") } }) }
        val s = StateUpdater(1, 2); val c = UsageCounter(2); val m = Controller(); val sch = Scheduler(true)
        // Ids 9, 15 and 20 act at once: the refresher runs, the dispatcher hands the pending e to
        // its listeners without posting, and the observable notifies its observer. Id 0 with a
        // plain object does nothing.
        for ((t, id) in listOf(Refresher { got.add("refreshed") } to 9, d to 15, s to 18, Connection(obs) to 20, c to 21, m to 22, sch to 26, Any() to 0)) run(t, id)
        assertEquals(listOf("refreshed", "e", "changed"), got)
        // StateUpdater(1, 2) moves pending 2 into state and clears pending. UsageCounter drops
        // from 2 to 1, the controller is released and the scheduler is no longer scheduled.
        assertEquals(listOf(2, null, 1, true, false), listOf(s.state, s.pending, c.activeCount, m.released, sch.isScheduled))
    }

    @Test fun shutsExecutorsDown() {
        val a = Executors.newSingleThreadExecutor(); val b = Executors.newCachedThreadPool(); val c = Executors.newSingleThreadExecutor()
        val sleeper = b.submit { Thread.sleep(60_000) }
        // Id 6 shuts down every executor in a list; id 7 shuts down a single one.
        run(arrayListOf(a, b), 6); run(c, 7)
        // The sleeper can only be done if running tasks are interrupted rather than awaited.
        assertTrue(a.isTerminated && b.isTerminated && c.isTerminated && sleeper.isDone)
    }

    @Test fun taskQueueRunsInOrderUntilBlocked() {
        val q = TaskQueue()
        for (i in 1..3) q.tasks.add(QueuedTask { got.add(i); if (i == 2) q.blocker = "b" })
        // Tasks run front to back until one sets blocker. Task 2 does, so task 3 stays queued.
        run(q, 10)
        assertEquals(listOf(1, 2), got); assertEquals(1, q.tasks.size)
    }

    @Test fun serialExecutorRunsInOrder() {
        val se = SerialExecutor { it.run() }
        for (i in 1..3) se.tasks.offer { got.add(i) }
        // With an inline executor, id 29 drains the queue in offer order.
        run(se, 29)
        assertEquals(listOf(1, 2, 3), got)
    }

    @Test fun permissionRequestBlocksUntilAnswered() {
        val p = PermissionRequest()
        val t = thread { run(p, 11) }
        // After 100 ms the runner thread is still blocked waiting for an answer; completing
        // granted releases it.
        Thread.sleep(100); assertTrue(t.isAlive)
        p.granted.complete(true); t.join(5000); assertFalse(t.isAlive)
    }

    @Test fun cancelsScopes() {
        val a = CoroutineScope(Job()); val b = CoroutineScope(Job())
        // Ids 3 and 4 cancel the scope of a ScopeOwner and of a ScopeHolder respectively.
        run(object : ScopeOwner { override val scope = a }, 3); run(object : ScopeHolder { override val scope = b }, 4)
        assertFalse(a.isActive || b.isActive)
    }

    /**
     * Builds a reference queue whose only instance looks garbage collected. The scheduled release
     * is cancelled so that only the runner acts, the strong reference is dropped, and the weak
     * reference is enqueued by hand.
     */
    private fun refs(kind: Int, dart: DartExecutor) =
        PigeonReferenceQueue(PigeonHostApi(PigeonInternalInstanceManager(dart)), kind).also {
            it.handler.removeCallbacks(it.releaseTask)
            it.strongInstances.remove(it.addHostCreatedInstance(Any()))
            it.referenceIds.keys.single().enqueue()
        }

    @Test fun releasesCollectedInstances() {
        for ((kind, plugin) in listOf(5 to "webview_flutter_android", 19 to "geocoding_android")) {
            val dart = DartExecutor(); val q = refs(kind, dart)
            run(q, kind)
            // Running the queue with its kind clears both maps and schedules releaseTask again.
            assertTrue(q.referenceIds.isEmpty() && q.weakInstances.isEmpty() && q.handler.hasCallbacks(q.releaseTask))
            val (channel, message) = dart.sent.single()
            // Dart is told to drop its strong reference to the identifier that
            // addHostCreatedInstance returned, 65536. The channel carries the prefix of the plugin
            // that the kind belongs to.
            assertEquals("dev.flutter.pigeon.$plugin.PigeonInternalInstanceManager.removeStrongReference" to listOf(65536L), channel to message)
        }
    }

    @Test fun stoppedQueueDoesNothing() {
        // A stopped queue sends nothing, keeps its reference and does not reschedule.
        val dart = DartExecutor(); val q = refs(5, dart).apply { stopped = true }
        run(q, 5)
        assertTrue(dart.sent.isEmpty() && q.referenceIds.size == 1 && !q.handler.hasCallbacks(q.releaseTask))
    }

    @Test fun publishesResult() {
        // Id 25 answers the result with its value and skips a null result.
        run(ResultPublisher(result, 42), 25); run(ResultPublisher(null, 1), 25)
        assertEquals(listOf(42), got)
    }

    @Test fun answersConnectivityTypes() {
        val cm = ctx.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        // Wifi plus cellular answers mobile and then wifi. An inactive default network answers a
        // list holding only none.
        shadowOf(caps).addTransportType(TRANSPORT_WIFI); shadowOf(caps).addTransportType(TRANSPORT_CELLULAR)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        run(ConnectivityChecker(result, Connectivity(cm)), 23)
        shadowOf(cm).setDefaultNetworkActive(false)
        run(ConnectivityChecker(result, Connectivity(cm)), 23)
        assertEquals(listOf(listOf("mobile", "wifi"), listOf("none")), got)
    }

    @Test fun writesStringQueue() {
        val prefs = ctx.getSharedPreferences("p", 0)
        // Each element is written followed by the separator, so a and b give a,b, while an empty
        // deque writes an empty string.
        run(PrefsStringSetWriter(ArrayDeque(listOf("a", "b")), prefs, "k", ","), 12)
        run(PrefsStringSetWriter(ArrayDeque<String>(), prefs, "e", ","), 12)
        assertEquals(listOf("a,b,", ""), listOf(prefs.getString("k", null), prefs.getString("e", null)))
    }

    @Test fun countdownLatch() {
        val l = CountdownLatch(2)
        // Each id 1 run counts down once, and the latch finishes on reaching zero. Counting below
        // zero records an IllegalStateException and never finishes.
        run(l, 1); assertFalse(l.finished); run(l, 1); assertTrue(l.finished)
        val below = CountdownLatch(0)
        run(below, 1)
        assertTrue(below.failure is IllegalStateException && !below.finished)
    }

    @Test fun completesPendingWork() {
        val w = PendingWork()
        // Id 8 completes the held work, so it is no longer pending.
        run(WorkHolder(w), 8)
        assertFalse(w.isPending())
    }

    @Test fun intentServiceTimeout() {
        val t = IntentServiceTimeout(Intent("act"), TaskCompletionSource())
        // Id 13 completes the pending completion and logs the timeout with the intent's action.
        run(t, 13)
        assertFalse(t.completion.trySetResult(null))
        assertEquals("Service took too long to process intent: act finishing.", ShadowLog.getLogsForTag("FirebaseMessaging").single().msg)
    }

    @Test fun jobWaiterReturnsOnceJobIsDone() {
        val job = CompletableFuture<Int>(); val jw = JobWaiter(job)
        val t = thread { run(jw, 2) }
        // The waiter stays blocked while the job is unfinished, even with the main looper idled.
        Thread.sleep(300); shadowOf(getMainLooper()).idle(); assertTrue(t.isAlive)
        job.complete(1)
        // After completion the loop keeps draining the main looper until the runner thread ends.
        // The waiter then holds neither a job nor a failure.
        while (t.isAlive) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(jw.currentJob == null && jw.failure == null)
    }

    @Test fun cancelsEventStream() {
        val st = SubscriberState()
        val h = EventStreamHandler(Subscription(st), object : EventChannel.EventSink { override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {} })
        // Id 14 cancels the subscription and drops the active sink.
        run(h, 14)
        assertTrue(st.cancelled && h.activeSink == null)
    }

    @Test fun ownerTaskRunsOnDispatcherThread() {
        val d = EventDispatcher(main).apply { listeners.add { got.add(it) }; pending.add("e") }
        // Unlike id 15, id 16 posts the dispatch to the handler, so listeners hear e only after
        // the looper idles.
        run(ListenerRegistration(d), 16)
        assertTrue(got.isEmpty())
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("e"), got)
    }

    @Test fun marksCaptureStarted() {
        val st = RequestState()
        // Id 24 marks the request started and logs its request ID.
        run(CaptureCallbackHolder(RequestWrapper(CaptureRequest2(7, st))), 24)
        assertTrue(st.started)
        assertEquals("onCaptureStarted: request ID = 7", ShadowLog.getLogsForTag("ProcessingRequest").single().msg)
    }

    @Test fun processesPendingRequestOnce() {
        val p = RequestProcessor { got.add(it) }.apply { scheduledTask = Runnable {}; pendingRequest = "r" }
        // The first id 17 run hands the pending request to the callback and clears scheduledTask.
        // The second run finds nothing pending and adds nothing.
        run(p, 17); run(p, 17)
        assertTrue(got == listOf("r") && p.scheduledTask == null)
    }

    @Test fun loadsEmojiMetadata() {
        val cb = object : LoaderCallback {
            override fun onLoaded(repo: EmojiMetadataRepo) { got.add(repo.metadata) }
            override fun onFailed(error: Throwable) { got.add(error.message) }
        }
        // Table directory with one `meta` table at 28, whose one map `Emji` holds bytes 1, 2, 3.
        val font = ByteBuffer.allocate(59).putInt(0x10000).putShort(1).put(ByteArray(6)).put("meta".toByteArray()).putInt(0).putInt(28).putInt(31)
            .putInt(1).putInt(0).putInt(0).putInt(1).put("Emji".toByteArray()).putInt(28).putInt(3).put(byteArrayOf(1, 2, 3))
        val file = File.createTempFile("emoji", ".ttf").apply { writeBytes(font.array()) }
        val loader = FontLoader(ctx, file, cb)
        // Id 27 reads the metadata from the font file, passes it to onLoaded and then drops the
        // callback. A missing file reports its failure through onFailed.
        run(loader, 27); run(FontLoader(ctx, File(file.path + "x"), cb), 27)
        assertEquals(listOf(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), "fetchFonts result is not OK. (1)"), got)
        assertNull(loader.callback)
    }
}
