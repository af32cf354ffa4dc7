package messaging

import app.bridge.PigeonReferenceQueue

/** Prepares a message for the messenger: an instance that [instanceManager] holds goes out as its identifier. */
open class PigeonCodec(val instanceManager: PigeonReferenceQueue?) {
    fun encode(message: Any?): Any? =
        when (message) {
            null -> null
            is List<*> -> message.map { encode(it) }
            else -> instanceManager?.weakInstances?.entries?.firstOrNull { it.value.get() === message }?.key ?: message
        }
}
