// Stand-in for flutter-webrtc's AnyThreadSink: an event sink that can be fed from any thread.
package com.cloudwebrtc.webrtc.utils

import io.flutter.plugin.common.EventChannel

/**
 * Sends events on the calling thread, not on the main thread as flutter-webrtc does.
 */
class AnyThreadSink(val sink: EventChannel.EventSink) {
    companion object {
        /** The posted error event. */
        fun b(s: AnyThreadSink?, code: String?, message: String?, details: Any?) = s!!.sink.error(code, message, details)
    }
}
