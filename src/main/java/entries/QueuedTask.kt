package entries

class QueuedTask(val runnable: Runnable)
