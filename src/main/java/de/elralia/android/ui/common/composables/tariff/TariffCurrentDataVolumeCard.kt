/*
 * Renders a rounded card for one data-volume group: a header with the group title, and, while
 * expanded, an animated column with one entry per group item. The expanded flag is owned here and
 * handed to the header as a mutable state object, so a change to it recomposes this card,
 * switching the background and showing or hiding the list. Info clicks are passed through to each
 * entry unchanged.
 */
package de.elralia.android.ui.common.composables.tariff

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager

import app.image.TariffHelper

import tariff.TariffDataVolumeGroup

import theme.ThemeColors

@Composable
fun TariffCurrentDataVolumeCard(
    modifier: Modifier = Modifier,
    group: TariffDataVolumeGroup?,
    onInfoClick: (String, String, Context) -> Unit,
) {
    val context = LocalContext.current
    // Starts collapsed; remember keeps the flag across recompositions but not across configuration
    // changes or leaving composition, so the card then reappears collapsed.
    val isExpanded = remember { mutableStateOf(false) }
    // Expanded cards use the item background and collapsed ones the plain overview card
    // background, so the colour follows the flag on every recomposition.
    val itemBackgroundColor = if (isExpanded.value) {
        ThemeColors.getTariffOverviewCardItemBackground()
    } else {
        ThemeColors.getColorTariffOverviewCardBackground()
    }

    Column(
        modifier = modifier
            .padding(8.dp)
            .background(
                color = itemBackgroundColor,
                shape = RoundedCornerShape(6.dp),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Gets the state object itself rather than its value, so it can change the flag; a null
        // group shows an empty info text.
        TariffVolumeEntryHeader(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            headlineText = WordingManager.getInstance()
                .getText(context.getString(R.string.data_volume_group_title)),
            infoText = group?.title ?: "",
            expanded = isExpanded,
        )

        AnimatedVisibility(visible = isExpanded.value) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null group or null item list leaves the expanded column empty; otherwise
                // entries appear in list order.
                group?.items?.forEach { item ->
                    val headline = item.headlineText ?: ""
                    // Missing headline or volume texts are shown as empty strings.
                    val volume = item.volumeText ?: ""
                    // Each entry gets its own navigation lambda that holds the current context and
                    // item; a missing headline or expiration label is sent as an empty string, and
                    // detailEnabled comes from the item's tariffOption value.
                    TariffCurrentDataVolumeEntry(
                        headlineText = headline,
                        infoText = item.expirationLabel,
                        volumeAmountText = volume,
                        itemRuntimeText = item.priceText,
                        infoKey = item.textInfo,
                        onInfoClick = onInfoClick,
                        subtext = item.bookingInfo,
                        detailEnabled = item.tariffOption,
                        navigateToDetail = {
                            TariffHelper.openTariffDetails(
                                context = context,
                                id = item.id,
                                type = item.type,
                                headline = item.headlineText ?: "",
                                subline = item.expirationLabel ?: "",
                                isRenewableTariffsAvailable = item.renewable,
                            )
                        },
                    )
                }
            }
        }
    }
}
