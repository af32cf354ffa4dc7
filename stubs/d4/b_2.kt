// Stand-in for the Pigeon message channel (minified d4.b_2): MessageSender with its send named C.
package d4

import channels.MessageSender
import io.flutter.plugin.common.BinaryMessenger
import messaging.PigeonCodec

class b_2(messenger: BinaryMessenger, name: String, codec: PigeonCodec, taskQueue: Any?, flags: Int, flag: Boolean) :
    MessageSender(messenger, name, codec, taskQueue, flags, flag) {
    fun C(message: List<Any?>, reply: ((Any?) -> Unit)?) = send(message, reply)
}
