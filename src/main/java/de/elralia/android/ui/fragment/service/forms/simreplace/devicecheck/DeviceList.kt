/*
 * Shows the devices of the selected manufacturer as tappable items, narrowed by the typed text,
 * and records a tap as the chosen device. Nothing is rendered while the view model's device list
 * is null, the manufacturer is empty, or the list is collapsed.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import dto.SimRepDeviceItemDto
import de.elralia.android.ui.fragment.service.forms.simreplace.OrderSimReplaceDeviceCheckViewModel
import java.util.Locale

@Composable
fun DeviceList(
    manufacturer: MutableState<String>,
    viewModel: OrderSimReplaceDeviceCheckViewModel,
    deviceText: MutableState<String>,
    isDeviceListExpanded: MutableState<Boolean>,
    chosenDevice: MutableState<SimRepDeviceItemDto?>,
) {
    val simRepDeviceList = viewModel.repSimDeviceList

    simRepDeviceList.value?.let {
        if (manufacturer.value.isNotEmpty()) {
            // The title match is exact and case-sensitive, so an unknown manufacturer leaves
            // devices null and no items appear.
            val devices =
                it.manufacturerList.find { device -> device.title == manufacturer.value }?.deviceList

            if (isDeviceListExpanded.value) {
                val deviceList = if (deviceText.value.isEmpty()) {
                    devices?.toList()
                } else {
                    // The substring match ignores case in the default locale, so typing "ga" keeps
                    // "Galaxy S21".
                    devices?.filter { device ->
                        device.name.lowercase(Locale.getDefault())
                            .contains(deviceText.value.lowercase(Locale.getDefault()))
                    }
                }

                deviceList?.forEach { device ->
                    DeviceListItem(device) { selectedDevice ->
                        isDeviceListExpanded.value = false
                        // Because the filter text now holds the full picked name, reopening the
                        // list shows only names containing it.
                        deviceText.value = selectedDevice.name
                        chosenDevice.value = selectedDevice
                    }
                }
            }
        }

    }
}
