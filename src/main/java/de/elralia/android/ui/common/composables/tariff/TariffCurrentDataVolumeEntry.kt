/*
 * Renders one tariff data-volume entry in Compose. The top line holds a headline, an optional info
 * icon, an amount, a runtime label and an optional detail arrow, and optional subtext and info
 * text sit beneath it. Clicks leave through callbacks: tapping the whole entry calls
 * navigateToDetail only while detailEnabled is true. Tapping the info icon passes the headline,
 * the info key and the current Context to onInfoClick. Colours and text styles come from the theme
 * objects, and accessibility labels are looked up through WordingManager from string resources.
 */
package de.elralia.android.ui.common.composables.tariff

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.TextStyleValues
import theme.ThemeColors

@Composable
fun TariffCurrentDataVolumeEntry(
    modifier: Modifier = Modifier,
    headlineText: String = "",
    infoText: String?,
    volumeAmountText: String,
    itemRuntimeText: String,
    infoKey: String?,
    onInfoClick: (String, String, Context) -> Unit,
    subtext: String? = null,
    detailEnabled: Boolean,
    navigateToDetail : () -> Unit
) {
    // The modifier parameter goes to the inner Row, not this Column, so a caller's modifier only
    // shapes the top line. The Column always has its own padding and click handler, and it stays
    // clickable even when detailEnabled is false; the tap then does nothing.
    Column (
        modifier = Modifier
            .padding(start = 8.dp, top = 8.dp)
            .clickable {
                if (detailEnabled) {
                    navigateToDetail.invoke()
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The Context is read once here so the icon's click lambda and both content-description
        // lookups use the same composition-local value.
        val context = LocalContext.current
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Only the headline has weight(1f), so it gets the width left after the amount,
            // runtime and arrow are measured. A long headline is cut to one line with an ellipsis,
            // while the other texts keep their full size.
            Text(
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .weight(1f),
                text = headlineText,
                style = TextStyleValues.regular,
                color = ThemeColors.getColorTextDefault(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The icon shows for any non-null key, including the empty string used in the preview.
            // The key is passed to onInfoClick as its second argument.
            infoKey?.let {
                Icon(
                    modifier = Modifier
                        .padding(start = 4.dp, top = 2.dp)
                        .clickable { onInfoClick.invoke(headlineText, it, context) },
                    tint = ThemeColors.kwkRed,
                    painter = painterResource(id = R.drawable.ic_info),
                    contentDescription = WordingManager.getInstance()
                        .lookup(context.getString(R.string.tariff_info_icon_description))
                )
            }
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 8.dp),
                text = volumeAmountText,
                style = TextStyleValues.regular,
                color = ThemeColors.getColorTextDefault(),
                maxLines = 1
            )
            // With a minimum width of 34.dp and end alignment, short runtime labels sit
            // right-aligned in a slot of at least that width. This helps the amounts in stacked
            // entries line up.
            Text(
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .widthIn(min = 34.dp)
                    .padding(bottom = 1.dp),
                textAlign = TextAlign.End,
                text = itemRuntimeText,
                style = TextStyleValues.small,
                color = ThemeColors.getColorTextDefault(),
                maxLines = 1
            )
            // The arrow follows detailEnabled, the same flag that gates navigation in the Column's
            // click handler.
            if (detailEnabled) {
                Image(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .align(Alignment.CenterVertically),
                    contentDescription = WordingManager.getInstance()
                        .lookup(context.getString(R.string.tariff_detail_arrow_description)),
                    painter = painterResource(id = R.drawable.instance_arrow)
                )
            }
        }

        subtext?.let {
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = it,
                style = TextStyleValues.regular,
                color = ThemeColors.getTariffSubentryColor()
            )
        }

        // When infoText is null, a Spacer with 4.dp top padding keeps the entry's bottom spacing.
        // Subtext has no such fallback.
        infoText?.let {
            Text(
                modifier = Modifier.padding(top = 4.dp),
                text = it,
                style = TextStyleValues.regular,
                color = ThemeColors.getTariffSubentryColor()
            )
        } ?: Spacer(modifier = Modifier.padding(top = 4.dp))
    }
}

@Preview
@Composable
fun TariffCurrentDataVolumeEntryPreview() {
    // The preview passes an empty infoKey, so the info icon is drawn, and detailEnabled is false,
    // so the arrow is hidden and taps do nothing.
    TariffCurrentDataVolumeEntry(
        modifier = Modifier.fillMaxWidth(),
        headlineText = "headlineText",
        infoText = "infoText",
        volumeAmountText = "12 GB",
        itemRuntimeText = "/ mtl.",
        infoKey = "",
        onInfoClick = {_, _, _ ->  },
        detailEnabled = false,
        navigateToDetail = {  }
    )
}
