package tariff

/**
 * The "more about call forwarding" row, which opens the call-forwarding FAQ.
 */
class ServiceCallForwardMoreVM(val text: String?)
