/*
 * Two mutable flags, both false at first, for cancellation and completion.
 */
package subscribers

class SubscriberState(var cancelled: Boolean = false, var completed: Boolean = false)
