/*
 * Runs one of many unrelated deferred actions as a Runnable, picking the action by taskId and
 * casting target to the type that action expects. A caller builds a TaskRunner with a target and
 * an id, then hands it to a Handler, executor or thread, and each call to run() performs that
 * action once. Some cases reschedule themselves: the reference-queue cases re-post the queue's
 * releaseTask after a delay, and the fallback serial-executor case submits a new runner while
 * tasks remain. A target whose type does not match its id fails at the cast with
 * ClassCastException.
 */
package app.dispatch

import actions.OwnerTask
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.provider.FontsContract
import android.util.Log
import app.bridge.PigeonInternalInstanceManager
import app.bridge.PigeonReference
import app.bridge.PigeonReferenceKey
import app.bridge.PigeonReferenceQueue
import app.bridge.ReplyHandler
import app.callback.CallbackRunner
import app.callback.CoroutineTask
import app.callback.MessageReplyHandler
import app.bridge.ChannelHandler
import com.crowwe.app.CrowweIncomingCallRingtoneService
import common.FileMapper
import common.Logger
import common.MetadataReader
import common.Threads
import common.TraceHelper
import connectivity.ConnectivityChecker
import core.EmojiMetadataRepo
import core.IntentServiceTimeout
import emoji.FontLoader
import events.EventDispatcher
import events.EventStreamHandler
import events.ListenerRegistration
import executors.SerialExecutor
import geocoding.GeocodingInstanceManager
import geocoding.GeocodingReference
import jobs.JobWaiter
import latch.CountdownLatch
import media.Connection
import media.Controller
import media.UsageCounter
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
import tasks.TaskUtils
import typeface.TypefaceFactory
import util.ArgumentLists
import work.WorkHolder
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/**
 * target is the object acted on and taskId selects the branch in run(); any id without its own
 * case falls through to the serial-executor branch, which is how id 29, used when that branch
 * reschedules itself, gets handled.
 */
class TaskRunner(val target: Any, val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            11 -> {
                val permissionRequest = target as PermissionRequest
                TaskUtils.runBlockingTask(CoroutineTask(permissionRequest, null, 14))
            }
            9 -> {
                val refresher = target as Refresher
                refresher.refresh()
            }
            25 -> {
                val publisher = target as ResultPublisher
                val result = publisher.pendingResult
                // With no pendingResult the stored resultValue is simply not delivered.
                if (result != null) {
                    result.success(publisher.resultValue)
                }
            }
            12 -> {
                val writer = target as PrefsStringSetWriter
                // Holding the queue's monitor while iterating keeps other code that synchronizes
                // on the same queue from changing it mid-join. Every item is followed by the
                // separator, so items a and b with separator ',' are stored as "a,b," with a
                // trailing separator.
                synchronized(writer.queue) {
                    val editor = writer.preferences.edit()
                    val key = writer.key
                    val builder = StringBuilder()
                    for (item in writer.queue) {
                        builder.append(item)
                        builder.append(writer.separator)
                    }
                    editor.putString(key, builder.toString()).apply()
                }
            }
            6 -> {
                // Every executor is told to stop before any is awaited, so they shut down in
                // parallel; each await then waits at most one second.
                val executors = target as ArrayList<ExecutorService>
                for (executor in executors) executor.shutdownNow()
                for (executor in executors) executor.awaitTermination(1, TimeUnit.SECONDS)
            }
            20 -> {
                val connection = target as Connection
                connection.listener.notifyChanged()
            }
            8 -> {
                val holder = target as WorkHolder
                val work = holder.work
                // Completing only while pending keeps already finished work from being completed a
                // second time.
                if (work.isPending()) work.complete()
            }
            27 -> {
                loadEmojiMetadata()
            }
            26 -> {
                (target as Scheduler).isScheduled = false
            }
            23 -> {
                // The capabilities of the manager's current active network are turned into
                // connectivity types and sent as a success reply.
                val checker = target as ConnectivityChecker
                val result = checker.result
                val cm = checker.source.manager
                val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                result.success(PigeonHostApi.connectivityTypes(networkCapabilities))
            }
            16 -> {
                val registration = target as ListenerRegistration
                val owner = registration.owner
                // The follow-up work is not run here but posted to the owner's own dispatcher, so
                // it runs wherever that dispatcher runs its tasks.
                owner.dispatcher.post(OwnerTask(owner, 13))
            }
            15 -> {
                val dispatcher = target as EventDispatcher
                dispatcher.dispatchPending()
            }
            21 -> {
                val counter = target as UsageCounter
                counter.activeCount--
            }
            2 -> {
                val waiter = target as JobWaiter
                try {
                    val waiting = booleanArrayOf(true) // array so the posted check can update it
                    var retries = 3000 // 10 minutes total wait
                    while (waiting[0]) {
                        // Each pass posts a check to the main thread that can clear waiting[0],
                        // then this thread sleeps 200 ms before looking again.
                        Handler(Looper.getMainLooper()).post(CallbackRunner(9, waiter, waiting))
                        // The decrement comes before the test, so the exception is thrown on the
                        // 3000th pass after 2999 sleeps; it is caught below and reported on the
                        // main thread.
                        if (--retries <= 0) throw Exception("Timeout waiting for the job to finish")
                        if (waiting[0]) Thread.sleep(200)
                    }
                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).post(CallbackRunner(10, waiter, e))
                }
                // Cleared after both success and timeout, so the waiter is free for a new job
                // either way.
                waiter.currentJob = null
            }
            5 -> {
                // Drains every reference currently in referenceQueue, then re-posts releaseTask so
                // the drain repeats every releaseIntervalMillis; once stopped is set, nothing is
                // drained and nothing is re-posted.
                val references = target as PigeonReferenceQueue
                if (!references.stopped) {
                    while (true) {
                        val reference = references.referenceQueue.poll() as PigeonReference? ?: break
                        // Removing the id mapping first means a reference with no mapping yields
                        // null and is skipped. For each id found, the local weak and strong
                        // entries are dropped and the other end of the channel is asked to drop
                        // its strong reference too.
                        val identifier = references.referenceIds.remove(reference)
                        if (identifier != null) {
                            references.weakInstances.remove(identifier)
                            references.strongInstances.remove(identifier)
                            val listener = references.finalizationListener as PigeonHostApi
                            val manager = listener.manager as PigeonInternalInstanceManager
                            val key = PigeonReferenceKey(identifier, 0)
                            ChannelHandler(manager.messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", PigeonInternalInstanceManager.codec.value, null, 4, false).send(ArgumentLists.of(identifier), MessageReplyHandler(key, 5))
                        }
                    }
                    references.handler.postDelayed(references.releaseTask as TaskRunner, references.releaseIntervalMillis)
                }
            }
            19 -> {
                // Same drain as case 5, but for the geocoding instance manager, with its own
                // channel name, key tag 1 and a ReplyHandler for the reply.
                val references = target as PigeonReferenceQueue
                if (!references.stopped) {
                    while (true) {
                        val reference = references.referenceQueue.poll() as GeocodingReference? ?: break
                        val identifier = references.referenceIds.remove(reference)
                        if (identifier != null) {
                            references.weakInstances.remove(identifier)
                            references.strongInstances.remove(identifier)
                            val listener = references.finalizationListener as PigeonHostApi
                            val manager = listener.manager as GeocodingInstanceManager
                            val key = PigeonReferenceKey(identifier, 1)
                            ChannelHandler(manager.messenger, "dev.flutter.pigeon.geocoding_android.PigeonInternalInstanceManager.removeStrongReference", GeocodingInstanceManager.codec.value, null, 4, false).send(ArgumentLists.of(identifier), ReplyHandler(key, 14))
                        }
                    }
                    references.handler.postDelayed(references.releaseTask as TaskRunner, references.releaseIntervalMillis)
                }
            }
            22 -> {
                Controller.release(target as Controller)
            }
            0 -> {
                // nothing to run for this target
            }
            // Cases 3 and 4 both cancel a scope and differ only in the holder type they cast to.
            4 -> TaskUtils.cancel((target as ScopeHolder).scope)
            24 -> {
                val callback = (target as CaptureCallbackHolder).callback
                val request = (callback as RequestWrapper).request
                if (request != null) {
                    Logger.debug("ProcessingRequest", "onCaptureStarted: request ID = ${request.requestId}")
                    val state = request.state
                    Threads.checkMainThread()
                    // An aborted or already started request is left unchanged, so started flips to
                    // true at most once per request.
                    if (state.aborted || state.started) return
                    state.started = true
                }
            }
            13 -> {
                val timeout = target as IntentServiceTimeout
                Log.w("FirebaseMessaging", "Service took too long to process intent: ${timeout.intent.action} finishing.")
                timeout.completion.trySetResult(null)
            }
            14 -> {
                val streamHandler = target as EventStreamHandler
                val subscription = streamHandler.subscription
                if (subscription != null) {
                    val state = subscription.state
                    // Only a subscription that is neither cancelled nor completed gets cancelled;
                    // activeSink is cleared in every case, so no further events reach the old
                    // sink.
                    if (!state.cancelled && !state.completed) {
                        subscription.cancel()
                    }
                }
                streamHandler.activeSink = null
            }
            17 -> {
                val processor = target as RequestProcessor
                // scheduledTask is cleared so a new task can be scheduled, and pendingRequest is
                // set to null before processing, so each pending request is handed to process
                // once.
                synchronized(processor.lock) {
                    processor.scheduledTask = null
                    val pending = processor.pendingRequest
                    if (pending != null) {
                        processor.pendingRequest = null
                        processor.process(pending)
                    }
                }
            }
            3 -> TaskUtils.cancel((target as ScopeOwner).scope)
            18 -> (target as StateUpdater).applyUpdate()
            28 -> (target as CrowweIncomingCallRingtoneService).stopSelf()
            10 -> {
                val taskQueue = target as TaskQueue
                val tasks = taskQueue.tasks
                // Tasks run from the front in order and the loop stops as soon as blocker is
                // non-null, which a running task may set. A task is removed only after it returns,
                // so one that throws stays at the head.
                while (!tasks.isEmpty() && taskQueue.blocker == null) {
                    tasks[0].runnable.run()
                    tasks.removeAt(0)
                }
            }
            1 -> {
                val countdownLatch = target as CountdownLatch
                // Each run counts down once under the lock and does nothing once finished or while
                // the count stays above zero. Example: pendingCount 2, the first run leaves 1 and
                // returns, the second reaches 0 and completes. A count taken below zero records an
                // IllegalStateException as failure instead of completing.
                synchronized(countdownLatch.lock) { if (countdownLatch.finished) return; countdownLatch.pendingCount -= 1; val counter = countdownLatch.pendingCount; if (counter > 0) return
                    if (counter < 0) {
                        val e = IllegalStateException()
                        synchronized(countdownLatch.lock) { countdownLatch.failure = e }
                    } else countdownLatch.complete()
                }
            }
            7 -> {
                // Asks the single executor to stop and waits up to one second for it.
                val executor = target as ExecutorService
                executor.shutdownNow()
                executor.awaitTermination(1, TimeUnit.SECONDS)
            }
            else -> {
                // compareAndSet lets only one runner at a time take a task, and a runner that
                // loses the race does nothing. After one task, running is cleared in the finally
                // block, even if that task throws, and if tasks remain a new runner with id 29 is
                // submitted, so tasks run one per submission in queue order.
                val serialExecutor = target as SerialExecutor
                val executor = serialExecutor.executor
                val queue = serialExecutor.tasks
                val isRunning = serialExecutor.running
                if (isRunning.compareAndSet(false, true)) {
                    try {
                        queue.poll()?.run()
                    } finally {
                        isRunning.set(false)
                        if (!queue.isEmpty()) {
                            executor.execute(TaskRunner(serialExecutor, 29))
                        }
                    }
                }
            }
        }
    }

    // Fetches the emoji font, builds its metadata repo and reports the outcome to the loader's callback.
    private fun loadEmojiMetadata() {
        val loader = target as FontLoader
        synchronized(loader.lock) {
            // A null callback means no one would receive the result, so the font fetch is skipped.
            if (loader.callback == null) return
        }
        try {
            val fontEntry = loader.fetchFontInfo()
            val resultCode = fontEntry.resultCode
            if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                // this code only takes the lock
                synchronized(loader.lock) {}
            }
            // Any result code other than RESULT_CODE_OK, including RESULT_CODE_FONT_UNAVAILABLE,
            // ends in onFailed.
            if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }
            // Trace sections nest: buildTypeface is opened first and closed by the outer finally,
            // while createFromFontInfo and MetadataRepo.create are each closed in their own
            // finally, so every section is closed even when creation throws.
            val metadataRepo = try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.context
                val fontEntries = arrayOf(fontEntry)
                TraceHelper.beginSection("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    TypefaceFactory.impl.createTypeface(context, fontEntries, 0)
                } finally {
                    Trace.endSection()
                }
                val buffer = FileMapper.mapReadOnly(loader.context, fontEntry.uri)
                // A missing mapped buffer or typeface becomes an exception so it takes the
                // onFailed path.
                if (buffer == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    EmojiMetadataRepo(typeface, MetadataReader.read(buffer))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            synchronized(loader.lock) {
                // The callback is read again under the lock because it may have been cleared
                // during the fetch; cleanUp runs after the callback on both the success and the
                // failure path.
                loader.callback?.onLoaded(metadataRepo)
            }
            loader.cleanUp()
        } catch (e: Throwable) {
            synchronized(loader.lock) {
                loader.callback?.onFailed(e)
            }
            loader.cleanUp()
        }
    }
}
