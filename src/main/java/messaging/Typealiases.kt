package messaging

typealias PayloadCodec = PigeonCodec
typealias IncomingCall = io.flutter.plugin.common.MethodCall
