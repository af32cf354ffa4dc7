package capture

/** One processing request: its id and state. */
class CaptureRequest2(val requestId: Int, val state: RequestState)
