/*
 * Groups a list of SimRepDeviceItemDto entries under one title string.
 */
package dto

data class SimRepManufacturerItemDto(
    val title: String,
    val deviceList: List<SimRepDeviceItemDto>
)
