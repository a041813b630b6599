/*
 * Describes a device by name and manufacturer, with flags for eSIM and classic SIM support.
 */
package dto

data class SimRepDeviceItemDto(
    val name: String,
    val manufacturer: String,
    val supportEsim: Boolean,
    val supportClassicSim: Boolean
)
