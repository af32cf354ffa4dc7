// Stand-in for minified package n9: registrar, instance manager, reply handler and completer helpers.
package n9

import app.bridge.PigeonReferenceQueue
import io.flutter.plugin.common.BinaryMessenger
import pigeon.BridgeRegistrar

typealias b0_2 = webview.ReplyHandler
/** The instance manager under its minified member names. */
class InstanceManager(finalizationListener: Any, releaseKind: Int) : PigeonReferenceQueue(finalizationListener, releaseKind) {
    fun d(instance: Any) = containsInstance(instance)
    fun b(instance: Any) = addHostCreatedInstance(instance)
}
class E_2(messenger: BinaryMessenger, val c: InstanceManager) : BridgeRegistrar(messenger, c) {
    val a get() = messenger
    fun a() = createCodec()
    val b get() = ignoreCallsToDart
}
object D0 {
    fun a(completer: E9.C_2, error: Throwable?) = completer.setException(error)
    fun b(value: Any?, completer: E9.C_2) = completer.set(value)
}
/** Future callback of kind [b] for [a]; records the outcome it gets. */
class l_2(val a: Any?, val b: Int) : V.c_2 {
    var outcome: Any? = null
    override fun onSuccess(result: Any?) { outcome = result }
    override fun d(error: Throwable?) { outcome = error }
}
