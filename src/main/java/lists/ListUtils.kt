package lists

object ListUtils {
    fun listOf(vararg items: Any?): List<Any?> = items.toList()

    fun of(vararg items: Any?): List<Any?> = items.toList()
}
