package calls

import com.google.android.gms.tasks.Task
import queue.WorkQueue

/** Gives calls on the channel that [channelTask] resolves to, opened on [asyncQueue]. */
class CallProvider(val channelTask: Task<CallChannel>, val asyncQueue: WorkQueue)
