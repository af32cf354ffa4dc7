package marshalling

/** (De)serialises messages of the type of [defaultInstance]. */
class ProtoMarshaller(val defaultInstance: Any)
