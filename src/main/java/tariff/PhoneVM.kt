package tariff

/**
 * The hotline row; the number is the layout's text.
 */
class PhoneVM
