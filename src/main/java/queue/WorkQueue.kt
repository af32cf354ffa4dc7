package queue

import java.util.concurrent.Executor

/** A queue of work run by [executor]. */
class WorkQueue(val executor: Executor)
