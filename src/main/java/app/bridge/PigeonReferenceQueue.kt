package app.bridge

import android.os.Handler
import android.os.Looper
import app.dispatch.TaskRunner
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * Instance manager: keeps the identifier of every instance shared with Dart, and releases collected
 * instances every [releaseIntervalMillis] with [releaseTask] (TaskRunner 5 for webview, 19 for geocoding).
 */
open class PigeonReferenceQueue(val finalizationListener: Any, releaseKind: Int) {
    @Volatile
    var stopped = false
    val referenceQueue = ReferenceQueue<Any>()
    val referenceIds = HashMap<PigeonReference, Long>()
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    val strongInstances = HashMap<Long, Any>()
    val handler = Handler(Looper.getMainLooper())
    val releaseTask: Runnable = TaskRunner(this, releaseKind)
    val releaseIntervalMillis = 3000L
    private var nextIdentifier = 65536L

    init {
        handler.postDelayed(releaseTask, releaseIntervalMillis)
    }

    fun containsInstance(instance: Any?) = weakInstances.values.any { it.get() === instance }

    fun addHostCreatedInstance(instance: Any): Long {
        val identifier = nextIdentifier++
        val reference = PigeonReference(instance, referenceQueue)
        weakInstances[identifier] = reference
        strongInstances[identifier] = instance
        referenceIds[reference] = identifier
        return identifier
    }
}
