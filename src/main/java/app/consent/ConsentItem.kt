/*
 * Base for consent entries; matchesType compares a string exactly against the subclass's type.
 */
package app.consent

abstract class ConsentItem {
    var enabled: Boolean = false
    var visible: Boolean = false
    var title: String? = null
    var description: String? = null

    abstract fun getType(): String

    fun matchesType(type: String): Boolean = type == getType()
}
