package pigeon

import app.bridge.PigeonReferenceQueue
import io.flutter.plugin.common.BinaryMessenger
import messaging.PigeonCodec

/** Holds what the Pigeon APIs share: the messenger, the instance manager and the calls-to-Dart switch. */
open class BridgeRegistrar(val messenger: BinaryMessenger, val instanceManager: PigeonReferenceQueue) {
    var ignoreCallsToDart = false

    fun createCodec(): PigeonCodec = PigeonCodec(instanceManager)
}
