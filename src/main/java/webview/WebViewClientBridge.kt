package webview

import pigeon.BridgeRegistrar

/** The Dart side of WebViewClient, reached through [registrar]. */
class WebViewClientBridge(val registrar: BridgeRegistrar)
