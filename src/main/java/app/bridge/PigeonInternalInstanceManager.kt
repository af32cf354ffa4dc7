package app.bridge

import io.flutter.plugin.common.BinaryMessenger
import messaging.PigeonCodec

/** The Dart side of an instance manager: the messenger its messages go through and their codec. */
class PigeonInternalInstanceManager(val messenger: BinaryMessenger) {
    companion object {
        val codec: Lazy<PigeonCodec> = lazy { PigeonCodec(null) }
    }
}
