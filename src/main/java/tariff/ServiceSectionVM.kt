package tariff

/**
 * A section heading of the service list; an empty title only separates.
 */
class ServiceSectionVM(val title: String?)
