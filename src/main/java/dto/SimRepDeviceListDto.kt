package dto

/**
 * The device check's list: the manufacturers in the server's order, each with its devices.
 */
data class SimRepDeviceListDto(
    val manufacturerList: List<SimRepManufacturerItemDto>
)
