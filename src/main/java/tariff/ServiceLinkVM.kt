package tariff

/**
 * A link row of the service list: its title and the url it opens.
 */
class ServiceLinkVM(val title: String, val url: String?)
