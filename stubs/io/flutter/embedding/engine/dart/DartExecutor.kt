// Stand-in for Flutter's DartExecutor: the in-memory messenger between the app and Dart.
package io.flutter.embedding.engine.dart

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    val binaryMessenger: BinaryMessenger get() = this
    private val handlers = HashMap<String, BinaryMessenger.MessageHandler>()

    /** What the app sent to Dart, in order: channel, message and the reply to answer it with. */
    val sent = ArrayList<Triple<String, Any?, ((Any?) -> Unit)?>>()

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.MessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Only records the message: nothing reaches Dart, and reply runs only if the caller invokes
     * it.
     */
    override fun send(channel: String, message: Any?, reply: ((Any?) -> Unit)?) {
        sent.add(Triple(channel, message, reply))
    }

    /** Delivers a message from Dart on the main looper, decoded as the standard codec would. */
    fun handleMessageFromDart(channel: String, message: Any?, reply: MethodChannel.Result) {
        Handler(Looper.getMainLooper()).post {
            val once = OnceReply(reply)
            handlers[channel]?.onMessage(decoded(message), once) ?: once.notImplemented()
        }
    }

    private fun decoded(value: Any?): Any? =
        when (value) {
            is MethodCall -> MethodCall(value.method, decoded(value.arguments))
            is Long -> if (value.toInt().toLong() == value) value.toInt() else value
            is Float -> value.toDouble()
            is Map<*, *> -> value.entries.associateTo(HashMap()) { decoded(it.key) to decoded(it.value) }
            is List<*> -> value.mapTo(ArrayList()) { decoded(it) }
            else -> value
        }

    private class OnceReply(val reply: MethodChannel.Result) : MethodChannel.Result {
        private var replied = false

        private fun once() {
            check(!replied) { "Reply already submitted" }
            replied = true
        }

        override fun success(result: Any?) = once().also { reply.success(result) }

        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
            once().also { reply.error(errorCode, errorMessage, errorDetails) }

        override fun notImplemented() = once().also { reply.notImplemented() }
    }
}
