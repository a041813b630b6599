/*
 * Draws a bordered device-picker box: a column padded 24 dp at the top, with a 1 dp border in the
 * theme's default device color and 3 dp rounded corners. It holds a search row and, below it while
 * the caller's list flag is true, the device list. The search text and search-open flag are
 * remembered here and handed to both children, so both read and write the same state. The chosen
 * device and the list-open flag are owned by the caller and shared with it.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import de.elralia.android.ui.fragment.service.forms.simreplace.OrderSimReplaceDeviceCheckViewModel
import dto.SimRepDeviceItemDto
import theme.ThemeColors

@Composable
fun SimRepDeviceListDeviceLayout(
    manufacturer: MutableState<String>,
    viewModel: OrderSimReplaceDeviceCheckViewModel,
    chosenDevice: MutableState<SimRepDeviceItemDto?>,
    isDeviceListOpen: MutableState<Boolean>
) {
    // This flag keeps its value across recompositions and starts false each time the composable
    // enters composition.
    val isDeviceSearchOpen = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .padding(top = 24.dp)
            .border(
                BorderStroke(1.dp, SolidColor(ThemeColors.getColorSimRepDeviceDefault())),
                RoundedCornerShape(3.dp)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val deviceSearchText = remember { mutableStateOf("") }
        DeviceSearchView(deviceSearchText, isDeviceSearchOpen, chosenDevice, isDeviceListOpen)
        // When the flag is false the list leaves composition and only the search row stays
        // visible.
        if (isDeviceListOpen.value) {
            DeviceList(
                manufacturer,
                viewModel,
                deviceSearchText,
                isDeviceSearchOpen,
                chosenDevice
            )
        }
    }
}
