package webview

typealias InstanceManager = app.bridge.PigeonReferenceQueue
