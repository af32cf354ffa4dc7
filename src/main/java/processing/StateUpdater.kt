/*
 * applyUpdate moves a non-null pending value into state, then always clears pending.
 */
package processing

/** Holds a state and the update waiting to replace it. */
class StateUpdater(var state: Any?, var pending: Any?) {
    fun applyUpdate() {
        pending?.let { state = it }
        pending = null
    }
}
