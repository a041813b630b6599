/*
 * Draws a horizontal row of two selectable filter chips whose labels come from localized string
 * resources. The group keeps no selection state: the caller passes the selected chip's id in and
 * gets tapped ids back through onSelect, so the highlight only moves if the caller feeds the new
 * id back as selectedId.
 */
package de.elralia.android.ui.fragment.dashboard.tariff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import de.elralia.android.R
import de.elralia.android.ui.common.composables.Chip

import app.util.getLocalizedString

@Composable
internal fun FilterChipGroup(
    selectedId: Int? = null,
    trailingId: Int? = null,
    onSelect: (Int) -> Unit = {}
) {
    val context = LocalContext.current

    val chipLabelToday = context.getLocalizedString(R.string.chip_toda)

    val chipLabelYesterday = context.getLocalizedString(R.string.chip_yesterday)

    Column(
        modifier = Modifier
            .padding(top = 8.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyRow {
            item {
                Chip(
                    id = R.id.chipActive,
                    text = chipLabelToday,
                    selected = selectedId == R.id.chipActive,
                    optionType = trailingId,
                    onClick = { id -> onSelect(id) }
                )
            }

            item {
                Chip(
                    id = R.id.chipCancel,
                    text = chipLabelYesterday,
                    selected = selectedId == R.id.chipCancel,
                    optionType = trailingId,
                    onClick = { id -> onSelect(id) }
                )
            }
        }
    }
}

/**
 * Uses all defaults, so nothing is selected and taps do nothing.
 */
@Composable
internal fun FilterChipGroupPreview() = FilterChipGroup()
