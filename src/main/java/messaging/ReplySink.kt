package messaging

import java.nio.ByteBuffer

/** Takes the binary reply to one message. */
fun interface ReplySink {
    fun reply(reply: ByteBuffer?)
}
