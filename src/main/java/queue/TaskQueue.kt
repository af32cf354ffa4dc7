/*
 * Holds the queued tasks and an optional blocker in plain mutable fields.
 */
package queue

import entries.QueuedTask

/** Tasks run in order from the head; a set [blocker] pauses the queue. */
class TaskQueue {
    val tasks = ArrayList<QueuedTask>()
    var blocker: Any? = null
}
