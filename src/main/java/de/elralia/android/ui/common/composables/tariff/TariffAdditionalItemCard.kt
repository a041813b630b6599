/*
 * Renders a collapsible card that lists additional tariff items, one entry per item, under a
 * header that shares the card's expansion flag. The card starts expanded. While expanded, the
 * inner block takes the item background and an animated section below the header shows either the
 * entries or a no-data message. Each entry passes the caller's info callback through unchanged and
 * builds its own detail-navigation lambda from its item's fields. Texts come from string resources
 * resolved through WordingManager.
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import app.image.TariffHelper
import tariff.TariffSummary as TariffAdditionalItem
import theme.TextStyleValues
import theme.ThemeColors

@Composable
fun TariffAdditionalItemsCard(
    modifier: Modifier = Modifier,
    items: List<TariffAdditionalItem>? = null,
    onInfoClick: (String, String, Context) -> Unit
) {

    val context = LocalContext.current

    // remember keeps the flag only across recompositions, so it returns to true whenever the
    // composable re-enters composition; true means the list shows on first display.
    val isExpanded = remember { mutableStateOf(true) }

    // Padding is applied before the background, so the 16 dp margin lies outside the rounded
    // coloured area.
    Column(
        modifier = modifier
            .padding(16.dp)
            .background(
                ThemeColors.getColorTariffOverviewCardBackground(),
                RoundedCornerShape(6.dp),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Here the background comes before the padding, so the colour fills the 16 dp inset; when
        // collapsed it matches the outer card colour and the header block blends into the card.
        Column(
            modifier = Modifier
                .background(
                    if (isExpanded.value) ThemeColors.getTariffOverviewCardItemBackground() else ThemeColors.getColorTariffOverviewCardBackground(),
                    RoundedCornerShape(6.dp),
                )
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The MutableState object itself is passed rather than its value, so the header works
            // with the same flag that drives the background and the AnimatedVisibility below.
            TariffAdditionalItemEntryHeader(
                Modifier.fillMaxWidth(),
                WordingManager.getInstance().getText(context.getString(R.string.cart_subheading_addition_title)),
                state = isExpanded
            )
            AnimatedVisibility(visible = isExpanded.value) {
                Column(
                    modifier = Modifier.padding(top = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A null list and an empty list both fall through to the no-data text.
                    if (!items.isNullOrEmpty()) {
                        for (item in items) {
                            // Each entry gets its own navigateToDetail lambda that captures its
                            // item; a null expirationLabel reaches openTariffDetails as an empty
                            // string, while subline receives it unchanged.
                            TariffAdditionalItemEntry(
                                headline = item.headlineText,
                                subline = item.expirationLabel,
                                isEnabled = item.tariffOption,
                                infoKey = item.textInfo,
                                detailText = item.bookingInfo,
                                onInfoClick = onInfoClick,
                                tariffCostText = item.basicFee,
                                itemRuntimeText = item.priceText,
                                navigateToDetail = {
                                    TariffHelper.openTariffDetails(
                                        context,
                                        item.id,
                                        item.type,
                                        item.headlineText,
                                        item.expirationLabel ?: "",
                                        item.renewable
                                    )
                                }
                            )
                        }
                    } else {
                        // This sits inside the animated block, so the message also hides when the
                        // card is collapsed.
                        Text(
                            text = WordingManager.getInstance()
                                .getText(context.getString(R.string.tariff_not_data_available)),
                            modifier = Modifier.padding(top = 2.dp),
                            color = ThemeColors.getColorTextDefault(),
                            style = TextStyleValues.messageTextStyle
                        )
                    }
                }
            }
        }
    }
}
