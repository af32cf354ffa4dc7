/*
 * Gives Flutter's method-channel Result type the name PendingResult.
 */
package results

typealias PendingResult = io.flutter.plugin.common.MethodChannel.Result
