package cache

import messaging.ReplySink
import java.nio.ByteBuffer

/** Bytes kept by key; [respond] answers a reply with the bytes stored under a key, or null. */
class ByteStore {
    private val entries = HashMap<String?, ByteArray>()

    fun write(key: String?, bytes: ByteArray?) {
        entries[key] = bytes!!
    }

    fun respond(sink: ReplySink?, key: String?) {
        sink?.reply(entries[key]?.let { ByteBuffer.wrap(it) })
    }
}
