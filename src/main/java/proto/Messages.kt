/*
 * Defines hand-built message classes for an aggregation query request and its response. Each class
 * has a companion newBuilder and static setters that change a message in place. Builder wraps one
 * message with copy-on-write: b() hands out the message and marks it built, and d() swaps in a
 * copy before the next write, so a message already handed out is not changed. Setters take the
 * message explicitly, so callers call d() first and pass the builder's current b. The request
 * nests an AggregationQueryMessage, which holds a StructuredQueryMessage and AggregationMessage
 * entries, each naming count, sum or average over a FieldReferenceMessage.
 */
package proto

/** Builds one message: [d] gives it a private copy before a write once it was built, [b] builds. */
class Builder(var b: Any?, private val copy: (Any?) -> Any?) {
    /**
     * True from b() until the next d(). It tells d() whether the current message has already been
     * handed out.
     */
    private var built = false

    fun d() {
        // Example: after b() returns message M, d() sets b to copy(M) and clears built, so the
        // next setter changes the copy and M stays as it was returned. A second d() before another
        // b() copies nothing.
        if (built) b = copy(b).also { built = false }
    }

    /**
     * Returns the live message, not a copy; only a later d() keeps further writes away from it.
     */
    fun b(): Any? = b.also { built = true }
}

data class StructuredQueryMessage(val collectionId: String, val orderBy: List<String>)

/** An encoded target: the parent resource and the query run under it. */
class QueryTargetMessage(private val parent: String, private val query: StructuredQueryMessage) {
    fun getParent() = parent

    fun getQuery() = query
}

data class FieldReferenceMessage(var fieldPath: String = "") {
    companion object {
        /**
         * copy() is Kotlin's shallow data-class copy, so a copied message still shares any nested
         * message object with the one handed out.
         */
        fun newBuilder() = Builder(FieldReferenceMessage()) { (it as FieldReferenceMessage).copy() }

        fun setFieldPath(m: FieldReferenceMessage, v: String) { m.fieldPath = v }
    }
}

object CountMessage {
    /**
     * Has no fields, so its default instance is the object itself and every count aggregation
     * shares it.
     */
    fun getDefaultInstance() = this
}

data class SumMessage(var field: FieldReferenceMessage? = null) {
    companion object {
        fun newBuilder() = Builder(SumMessage()) { (it as SumMessage).copy() }

        fun setField(m: SumMessage, v: FieldReferenceMessage) { m.field = v }
    }
}

data class AverageMessage(var field: FieldReferenceMessage? = null) {
    companion object {
        fun newBuilder() = Builder(AverageMessage()) { (it as AverageMessage).copy() }

        fun setField(m: AverageMessage, v: FieldReferenceMessage) { m.field = v }
    }
}

/** One aggregation: count, sum or average, under [alias]. */
data class AggregationMessage(var count: CountMessage? = null, var sum: SumMessage? = null, var average: AverageMessage? = null, var alias: String = "") {
    companion object {
        fun newBuilder() = Builder(AggregationMessage()) { (it as AggregationMessage).copy() }

        fun setCount(m: AggregationMessage, v: CountMessage) { m.count = v }

        fun setSum(m: AggregationMessage, v: SumMessage) { m.sum = v }

        fun setAverage(m: AggregationMessage, v: AverageMessage) { m.average = v }

        fun setAlias(m: AggregationMessage, v: String) { m.alias = v }
    }
}

data class AggregationQueryMessage(var query: StructuredQueryMessage? = null, var aggregations: List<AggregationMessage> = emptyList()) {
    companion object {
        fun newBuilder() = Builder(AggregationQueryMessage()) { (it as AggregationQueryMessage).copy() }

        fun setQuery(m: AggregationQueryMessage, v: StructuredQueryMessage) { m.query = v }

        /**
         * This appends rather than replaces: += on a read-only List var builds a new list, so a
         * copy made by d() never sees the change, and two calls keep both batches.
         */
        fun addAllAggregations(m: AggregationQueryMessage, v: Iterable<AggregationMessage>) { m.aggregations += v }
    }
}

/** RunAggregationQuery request. */
data class AggregationRequestMessage(var parent: String = "", var aggregationQuery: AggregationQueryMessage? = null) {
    companion object {
        fun newBuilder() = Builder(AggregationRequestMessage()) { (it as AggregationRequestMessage).copy() }

        fun setParent(m: AggregationRequestMessage, v: String) { m.parent = v }

        fun setAggregationQuery(m: AggregationRequestMessage, v: AggregationQueryMessage) { m.aggregationQuery = v }

        /**
         * Builds a new empty request on every call, unlike CountMessage's single shared instance.
         */
        fun getDefaultInstance() = AggregationRequestMessage()
    }
}

/** RunAggregationQuery response: the value of each aggregation by its alias. */
data class AggregationResponseMessage(val result: Map<String, Any?> = emptyMap()) {
    companion object {
        /**
         * Builds a new response with an empty result map on each call.
         */
        fun getDefaultInstance() = AggregationResponseMessage()
    }
}

/** Method descriptions, made on first use. */
object ServiceMethods {
    @Volatile
    var aggregationMethod: descriptors.MethodSpec? = null
}
