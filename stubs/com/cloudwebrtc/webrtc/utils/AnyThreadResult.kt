// Stand-in for flutter-webrtc's AnyThreadResult: a method-call result that can be answered from any thread.
package com.cloudwebrtc.webrtc.utils

import io.flutter.plugin.common.MethodChannel

/**
 * Replies on the calling thread, not on the main thread as flutter-webrtc does.
 */
class AnyThreadResult(val result: MethodChannel.Result) {
    companion object {
        /** The posted error reply. */
        fun a(r: AnyThreadResult?, code: String?, message: String?, details: Any?) = r!!.result.error(code, message, details)
    }
}
