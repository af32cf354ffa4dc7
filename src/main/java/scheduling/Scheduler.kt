/*
 * Holds one mutable isScheduled flag and no behaviour of its own.
 */
package scheduling

class Scheduler(var isScheduled: Boolean)
