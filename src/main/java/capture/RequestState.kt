package capture

class RequestState(val aborted: Boolean = false, var started: Boolean = false)
