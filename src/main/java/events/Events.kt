package events

import android.os.Handler
import io.flutter.plugin.common.EventChannel
import subscribers.SubscriberState
import java.util.concurrent.ConcurrentLinkedQueue

/** Queues events and delivers them to [listeners] on [dispatcher]'s thread. */
class EventDispatcher(val dispatcher: Handler) {
    val listeners = ArrayList<(Any) -> Unit>()
    val pending = ConcurrentLinkedQueue<Any>()

    fun dispatchPending() {
        while (true) {
            val event = pending.poll() ?: return
            listeners.forEach { it(event) }
        }
    }
}

class ListenerRegistration(val owner: EventDispatcher)

class Subscription(val state: SubscriberState) {
    fun cancel() {
        state.cancelled = true
    }
}

class EventStreamHandler(var subscription: Subscription?, var activeSink: EventChannel.EventSink?)
