package tariff

/**
 * A call-forwarding type of the overview: callForwardId indexes the callforward_* arrays, topicId
 * is the row's text and the title of the screen it opens.
 */
class ServiceCallForwardInfoVM(val callForwardId: Int, val topicId: String?)
