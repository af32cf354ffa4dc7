// Stand-in for Flutter's BinaryMessenger: it carries objects instead of encoded bytes.
package io.flutter.plugin.common

interface BinaryMessenger {
    fun interface MessageHandler {
        fun onMessage(message: Any?, reply: MethodChannel.Result)
    }

    fun setMessageHandler(channel: String, handler: MessageHandler?)

    fun send(channel: String, message: Any?, reply: ((Any?) -> Unit)?)
}
