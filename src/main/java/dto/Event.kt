package dto

/**
 * One tracked action or state: its name, the time it was tracked (the title of its page in the
 * event tracker) and the data sent with it.
 */
data class Event(
    val name: String,
    val title: String,
    val details: MutableMap<String, String>
)
