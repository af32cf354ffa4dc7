// Stand-in for the measurement service behind Firebase Analytics: it runs the operations it is given.
package com.google.android.gms.internal.measurement

class y3_2 {
    val userProperties = HashMap<String?, String?>()

    fun a(op: i3) = op.run()
}

/** Sets user property [name] to [value] on [service]. */
class i3(val service: y3_2, val origin: String?, val name: String?, val value: String?, val flag: Boolean) : Runnable {
    override fun run() {
        service.userProperties[name] = value
    }
}
