/*
 * refresh runs the wrapped Runnable synchronously on the calling thread.
 */
package refresh

class Refresher(val target: Runnable) {
    fun refresh() = target.run()
}
