// Stand-in for Flutter's MethodChannel: registers a call handler on the messenger under its name.
package io.flutter.plugin.common

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    // As in the engine, an exception that escapes the handler becomes an error reply.
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(
            name,
            handler?.let {
                BinaryMessenger.MessageHandler { message, reply ->
                    try {
                        it.onMethodCall(message as MethodCall, reply)
                    } catch (e: RuntimeException) {
                        // The engine also logs the exception and sends its stack trace; this stub
                        // does neither.
                        reply.error("error", e.message, null)
                    }
                }
            },
        )
    }
}
