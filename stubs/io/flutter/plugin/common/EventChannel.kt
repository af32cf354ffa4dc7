// Stand-in for Flutter's EventChannel: only the sink that event streams report to.
package io.flutter.plugin.common

class EventChannel {
    interface EventSink {
        fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)
    }
}
