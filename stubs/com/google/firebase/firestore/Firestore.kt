// Stand-in for the Firestore client and server: queries, aggregations and pipelines answered over documents held in memory.
package com.google.firebase.firestore

import calls.CallChannel
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import descriptors.MethodSpec
import proto.AggregationRequestMessage
import proto.AggregationResponseMessage
import time.TimestampValue

/** A field path from a dotted string. */
class u_2(val path: String) {
    fun of(doc: Map<String, Any?>) = path.split('.').fold(doc as Any?) { m, k -> (m as? Map<*, *>)?.get(k) }

    companion object {
        fun a(path: String?) = u_2(path!!)
    }
}

/** Count, sum (Long while every value is whole) or average (null over no values) of [path] over [docs]. */
fun aggregate(op: String, path: String, docs: List<Map<String, Any?>>): Any? {
    // Whole-number sums wrap on Long overflow, whereas Firestore returns a double once an integer
    // sum overflows.
    val nums = docs.mapNotNull { u_2(path).of(it) as? Number }
    return when (op) {
        "count" -> docs.size.toLong()
        "sum" -> if (nums.all { it is Long || it is Int }) nums.sumOf { it.toLong() } else nums.sumOf { it.toDouble() }
        else -> if (nums.isEmpty()) null else nums.sumOf { it.toDouble() } / nums.size
    }
}

/** An aggregate field; its alias [c] is made from the operation and the path. */
abstract class d_2(val path: u_2?, val op: String) {
    val c: String? = if (path == null) op else "${op}_${path.path}"

    fun a() = path?.path ?: ""
}

class a_2(path: u_2, op: String) : d_2(path, op)

class b_2 : d_2(null, "count")

class c_2(path: u_2, op: String) : d_2(path, op)

class i0_2(fields: List<d_2>) : List<d_2> by fields

enum class g_2 { SERVER }

/** An aggregate query over [documents]. */
class e_2(val documents: List<Map<String, Any?>>, val fields: List<d_2>) {
    fun a(source: g_2): Task<f> = Tasks.forResult(f(fields.associate { it.c to aggregate(it.op, it.a(), documents) }))
}

/** Aggregation values by alias. */
class f(val values: Map<String?, Any?>) {
    fun a() = values["count"] as Long

    fun b(field: c_2) = values[field.c]

    fun c(field: a_2) = values[field.c]
}

enum class I_2 { UNAVAILABLE }

class J_2(message: String, val code: I_2) : Exception(message)

enum class Source { DEFAULT, SERVER, CACHE }

enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

class DocumentReference(val path: String) {
    fun d() = path
}

/** Writes raw document fields as the values Dart gets. */
class ValueWriter {
    @Suppress("UNCHECKED_CAST")
    fun p(raw: Any?) = raw as Map<String, Any?>?
}

/** A stored document: raw fields [b], create and update time, reference. */
class g0_2(val b: Any?, val c: TimestampValue?, val d: TimestampValue?, val e: DocumentReference?, val a: ValueWriter = ValueWriter())

class n0_2(val documents: List<g0_2>)

/** A named query loaded from a bundle, with the documents it reads. */
class l0(val documents: List<g0_2>) {
    fun c(source: Source): Task<n0_2> = Tasks.forResult(n0_2(documents))
}

/** A pipeline's result: execution time [a] and documents [b]. */
class PipelineSnapshot(val a: TimestampValue?, val b: List<g0_2>)

class Pipeline(val firestore: FirebaseFirestore, val stages: List<*>) {
    /**
     * Ignores stages and options and always returns every document of the instance, whereas
     * Firestore runs the stages over the data.
     */
    fun execute(options: Map<*, *>?): Task<PipelineSnapshot> = Tasks.forResult(PipelineSnapshot(firestore.clock(), firestore.documents))
}

/** A Firestore instance: its documents and loaded named queries; [clock] gives the server's execution time. */
class FirebaseFirestore(var clock: () -> TimestampValue? = { TimestampValue.now() }) {
    val documents = ArrayList<g0_2>()
    val namedQueries = HashMap<String?, l0>()

    fun f(name: String?): Task<l0?> = Tasks.forResult(namedQueries[name])

    fun pipeline(stages: List<*>) = Pipeline(this, stages)
}

/** The server of RunAggregationQuery: answers each request over the documents of the queried collection, by full name. */
class FirestoreServer(val collections: Map<String, List<Map<String, Any?>>>) : CallChannel {
    val requests = ArrayList<AggregationRequestMessage>()

    override fun newCall(method: MethodSpec) =
        object : CallChannel.Call {
            lateinit var listener: CallChannel.Listener

            override fun start(listener: CallChannel.Listener) { this.listener = listener }

            override fun sendMessage(message: Any?) {
                val r = (message as AggregationRequestMessage).also { requests.add(it) }
                val q = r.aggregationQuery!!
                // Reads only the query's collection id, so filters, ordering and limits are
                // ignored, unlike Firestore, which applies the whole structured query.
                val docs = collections["${r.parent}/${q.query!!.collectionId}"].orEmpty()
                val values = q.aggregations.associate {
                    val op = if (it.count != null) "count" else if (it.sum != null) "sum" else "average"
                    it.alias to aggregate(op, (it.sum?.field ?: it.average?.field)?.fieldPath ?: "", docs)
                }
                listener.onMessage(AggregationResponseMessage(values))
            }

            override fun halfClose() = listener.onClose(null)
        }
}
