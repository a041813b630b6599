package tariff

/**
 * The introduction text of the call-forwarding overview.
 */
class ServiceCallForwardCopyVM(val text: String?)
