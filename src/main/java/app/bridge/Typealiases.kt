package app.bridge

typealias ChannelHandler = channels.MessageSender
typealias ReplyHandler = webview.ReplyHandler
typealias PigeonReferenceKey = app.callback.ResultCallback
