// Stand-in for the FlutterFire Firestore plugin: its instances by app and the Pigeon types it exchanges with Dart.
package io.flutter.plugins.firebase.firestore

import com.google.firebase.firestore.FirebaseFirestore

object i_2 {
    /** Firestore instances by app name. */
    val I = HashMap<String, FirebaseFirestore>()

    fun a(app: r_2) = I.getOrPut(app.a) { FirebaseFirestore() }
}

/** An app by name. */
class r_2(val a: String)

/** A requested aggregation: kind and field. */
class k(val a: n_2, val b: String?)

/** An aggregation's answer. */
class l_2 {
    var type: n_2? = null
    var b: String? = null
    var c: Double? = null

    fun a(type: n_2) { this.type = type }
}

enum class m_2 { SERVER, CACHE }

enum class n_2 { COUNT, SUM, AVERAGE }

interface q_2<T> {
    fun d(result: T)

    fun b(error: Throwable)
}

enum class PigeonSource { SERVER_AND_CACHE, SERVER, CACHE }

enum class PigeonTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

/** Get options: source and server timestamp behaviour. */
class x_2(val a: PigeonSource, val b: PigeonTimestampBehavior)

/** A document: path, create and update time in milliseconds, data. */
class y_2 {
    var a: String? = null
    var b: Long? = null
    var c: Long? = null
    var d: Map<String, Any?>? = null
}

/** A pipeline's result: documents and execution time in milliseconds. */
class z_2 {
    var a: List<y_2>? = null
    var b: Long? = null
}
