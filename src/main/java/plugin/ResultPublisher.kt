/*
 * Holds a possibly null method-channel result and a possibly null value, with no behaviour of its
 * own.
 */
package plugin

import io.flutter.plugin.common.MethodChannel

class ResultPublisher(val pendingResult: MethodChannel.Result?, val resultValue: Any?)
