package messaging

typealias PayloadCodec = PigeonCodec
typealias MessageTransport = io.flutter.plugin.common.BinaryMessenger
typealias IncomingCall = io.flutter.plugin.common.MethodCall
