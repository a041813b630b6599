/*
 * Lists the manufacturer titles from the view model's device data as tappable items, narrowed by
 * the typed text, and records a tap as the chosen manufacturer. Nothing is drawn while that data
 * is null or the list is hidden. Choosing a title hides the list and writes the same title into
 * both the chosen value and the input text.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import de.elralia.android.ui.fragment.service.forms.simreplace.OrderSimReplaceDeviceCheckViewModel
import java.util.Locale

@Composable
fun ManufacturerList(
    viewModel: OrderSimReplaceDeviceCheckViewModel,
    chosenManufacturerText: MutableState<String>,
    manufacturerText: MutableState<String>,
    showManufacturerList: MutableState<Boolean>,
) {
    val simRepDeviceList = viewModel.repSimDeviceList

    simRepDeviceList.value?.let {
        var deviceList = it.manufacturerList.map { device -> device.title }

        if (showManufacturerList.value) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // Titles are filtered by a case-insensitive substring match, so "sam" keeps
                // "Samsung"; empty input shows every title unchanged.
                deviceList = if (manufacturerText.value.isEmpty()) {
                    deviceList
                } else {
                    deviceList.filter { device ->
                        device.lowercase(Locale.getDefault())
                            .contains(manufacturerText.value.lowercase(Locale.getDefault()))
                    }
                }

                deviceList.forEach { item ->
                    ManufacturerListItem(
                        item,
                    ) { selectedDevice ->
                        showManufacturerList.value = false
                        // The exact title string is stored, so an equality lookup by title, as
                        // DeviceList does, finds that manufacturer again.
                        chosenManufacturerText.value = selectedDevice
                        manufacturerText.value = selectedDevice
                    }
                }
            }
        }
    }
}
