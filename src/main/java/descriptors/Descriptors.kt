package descriptors

import marshalling.ProtoMarshaller

enum class MethodKind { UNARY, SERVER_STREAMING }

/** Description of an RPC method: kind, full name, tracing flag and the marshallers of its messages. */
class MethodSpec(
    val type: MethodKind?,
    val fullName: String?,
    val sampledToLocalTracing: Boolean,
    val requestMarshaller: ProtoMarshaller?,
    val responseMarshaller: ProtoMarshaller?,
) {
    class Builder {
        var type: MethodKind? = null
        var fullName: String? = null
        var sampledToLocalTracing = false
        var requestMarshaller: ProtoMarshaller? = null
        var responseMarshaller: ProtoMarshaller? = null

        fun build() = MethodSpec(type, fullName, sampledToLocalTracing, requestMarshaller, responseMarshaller)
    }

    companion object {
        fun newBuilder() = Builder()

        fun fullMethodName(service: String, method: String) = "$service/$method"
    }
}
