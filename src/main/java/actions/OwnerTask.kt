package actions

import events.EventDispatcher

/** Kind 13 delivers the owner's pending events; it is posted so that it runs on the owner's thread. */
class OwnerTask(val owner: Any, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 13) (owner as EventDispatcher).dispatchPending()
    }
}
