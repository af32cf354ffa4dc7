/*
 * PendingWork stays pending until complete() runs; done is volatile, so other threads see it at
 * once.
 */
package work

class PendingWork {
    @Volatile
    private var done = false

    fun isPending() = !done

    fun complete() {
        done = true
    }
}

class WorkHolder(val work: PendingWork)
