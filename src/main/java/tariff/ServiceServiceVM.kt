package tariff

/**
 * A service row that opens a screen: fragmentClass with SUB_CONTENT subContent, backTarget naming
 * it. A row without backTarget shows the order status dialog for dialogKey (the state) instead.
 */
class ServiceServiceVM(
    val title: String?,
    val backTarget: String?,
    val fragmentClass: Class<*>,
    val subContent: Int,
    val dialogKey: String? = null
)
