package app.bridge

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** Weak reference to a registered instance, enqueued once the instance is collected. */
class PigeonReference(instance: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(instance, queue)
