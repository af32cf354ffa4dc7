package app.callback

typealias MessageReplyHandler = webview.ReplyHandler
