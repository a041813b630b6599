/*
 * Draws a bordered manufacturer-picker box: a column padded 24 dp at the top, with a 1 dp border
 * and 3 dp rounded corners. It holds a search row and, while the caller's list flag is true, the
 * manufacturer list. The search text and search-open flag are remembered here and passed to both
 * children. The selected manufacturer name is owned by the caller and shared by both, so a value
 * written by one is read by the other on the next recomposition.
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
import theme.ThemeColors

@Composable
fun SimRepDeviceListManufacturerLayout(
    viewModel: OrderSimReplaceDeviceCheckViewModel,
    manufacturerName: MutableState<String>,
    isManufacturerListOpen: MutableState<Boolean>
) {
    // This is remembered outside the Column's content, while the search-open flag is remembered
    // inside it. Both keep their values across recompositions and reset to empty and false when
    // the composable re-enters composition.
    val manufacturerSearchText = remember { mutableStateOf("") }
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
        val isManufacturerSearchOpen = remember { mutableStateOf(false) }
        ManufacturerSearchView(
            manufacturerSearchText,
            manufacturerName,
            isManufacturerSearchOpen,
            isManufacturerListOpen
        )
        // When the flag is false only the search row is composed, and the list's own remembered
        // state is dropped.
        if (isManufacturerListOpen.value) {
            ManufacturerList(
                viewModel,
                manufacturerName,
                manufacturerSearchText,
                isManufacturerSearchOpen
            )
        }
    }
}
