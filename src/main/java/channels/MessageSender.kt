package channels

import io.flutter.plugin.common.BinaryMessenger
import messaging.PigeonCodec

/** A Pigeon message channel to Dart: each message is prepared by the codec and sent under [name]. */
open class MessageSender(
    val messenger: BinaryMessenger,
    val name: String,
    val codec: PigeonCodec,
    taskQueue: Any?,
    flags: Int,
    flag: Boolean,
) {
    fun send(message: Any?, reply: ((Any?) -> Unit)?) = messenger.send(name, codec.encode(message), reply)
}
