/*
 * Holds one call-forwarding type's texts. type and imageUrl are private and read only through the
 * getters below; the other values are public properties.
 */
package tariff

/**
 * One call-forwarding type: its explanation (title), the hint (subtitle), the state image's url
 * and the GSM code dialled (number, with {NUMBER} for type 3). Type 3 has no image.
 */
class ServiceCallForwardAnswerVM(
    private val type: Int,
    val title: String?,
    val subtitle: String?,
    private val imageUrl: String?,
    val number: String
) {
    fun getType(): Int = type

    fun getImageUrl(): String? = imageUrl
}
