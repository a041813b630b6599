/*
 * Renders a collapsible tariff cost card: a header built from a localized title and the section's
 * subtitle sits above an animated list with one entry per cost item. A remembered expanded flag is
 * shared by the header, the background colour choice and the list's visibility. Each entry passes
 * info clicks to the caller and opens tariff details with the context captured at composition.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import tariff.CostsSection
import theme.ThemeColors
import app.image.TariffHelper as TariffUtils

@Composable
fun TariffCurrentCostCard(
    modifier: Modifier = Modifier,
    costsSection: CostsSection? = null,
    onInfoClick: (String, String, Context) -> Unit
) {
    val localContext = LocalContext.current
    // Starts collapsed, so the item list is hidden at first; the state survives recomposition but
    // not leaving the composition.
    val isExpanded = remember { mutableStateOf(false) }
    // Reading the state here recomposes the card whenever the header changes it, so the background
    // follows expansion.
    val backgroundColor = if (isExpanded.value) {
        ThemeColors.getTariffOverviewCardItemBackground()
    } else {
        ThemeColors.getColorTariffOverviewCardBackground()
    }
    Column(
        modifier = modifier
            .padding(8.dp)
            .background(backgroundColor, RoundedCornerShape(6.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The resource string is used as a lookup key for WordingManager rather than shown
        // directly.
        val titleText = WordingManager.getInstance()
            .getText(localContext.getString(R.string.tariff_overview_cost))
        // The state object itself, not its value, is handed over, so the header can change it.
        TariffCostEntryHeader(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            headlineText = titleText,
            infoText = costsSection?.subtitle ?: "",
            isExpanded
        )

        AnimatedVisibility(visible = isExpanded.value) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A null section or null item list leaves the expanded area empty; a null headline
                // becomes an empty string, both here and in the details call.
                costsSection?.items?.forEach { item ->
                    TariffCurrentCostEntry(
                        headlineText = item.headlineText ?: "",
                        sublineText = item.expirationLabel,
                        tariffCostText = item.basicFee,
                        itemRuntimeText = item.priceText,
                        infoLabel = item.textInfo,
                        onInfoClick = onInfoClick,
                        additionalText = item.bookingInfo,
                        showDetail = item.tariffOption,
                        navigateToDetail = {
                            TariffUtils.openTariffDetails(
                                localContext,
                                item.id,
                                item.type,
                                item.headlineText ?: "",
                                item.expirationLabel ?: "",
                                item.renewable
                            )
                        }
                    )
                }
            }
        }
    }
}
