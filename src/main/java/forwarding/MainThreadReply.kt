package forwarding

import results.PendingResult

/** A result whose replies are played to [delegate] on the main thread. */
class MainThreadReply(val delegate: PendingResult)
