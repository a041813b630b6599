/*
 * Draws one tariff cost entry: a row with a headline, an optional info icon, a price, a runtime
 * suffix and an optional detail arrow, followed by optional additional and subline texts. Callers
 * supply every text and two callbacks. Tapping the info icon passes the headline, the label and
 * the current Context to onInfoClick. showDetail controls both whether the arrow is drawn and
 * whether tapping the entry calls navigateToDetail, so the arrow and the tap behaviour always
 * match.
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
import theme.AppTypography
import theme.ThemeColors

/**
 * The caller's modifier is applied to the inner headline row, not to the outer column. The column
 * always uses its own padding and click handling.
 */
@Composable
fun TariffCurrentCostEntry(
    modifier: Modifier = Modifier,
    headlineText: String = "",
    sublineText: String?,
    tariffCostText: String,
    itemRuntimeText: String,
    infoLabel: String?,
    onInfoClick: (headLineText: String, infoLabel: String, context: Context) -> Unit,
    additionalText: String? = null,
    showDetail: Boolean,
    navigateToDetail: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(start = 8.dp, top = 8.dp)
            .clickable {
                // The whole entry stays clickable, but a tap does nothing unless showDetail is
                // true.
                if (showDetail) {
                    navigateToDetail()
                }
            }
    ) {
        // The Context is read once here so the content-description lookups and the info callback
        // share it.
        val context = LocalContext.current
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = modifier.fillMaxWidth()
        ) {
            // weight(1f) gives the headline all the width the other row items leave. A long
            // headline is cut to one ellipsized line, so the price and runtime stay visible.
            Text(
                text = headlineText,
                color = ThemeColors.getColorTextDefault(),
                style = AppTypography.defaultTextStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f)
            )

            // The info icon appears for any non-null label, even an empty one, as the preview
            // shows. Because infoLabel is a parameter, the null check smart-casts it to non-null
            // inside the click lambda.
            if (infoLabel != null) {
                Icon(
                    painter = painterResource(R.drawable.ic_info),
                    contentDescription = WordingManager.getInstance().lookup(context.getString(R.string.accessibility_button_more_information)),
                    modifier = Modifier
                        .padding(start = 4.dp, top = 2.dp)
                        .clickable {
                            onInfoClick(headlineText, infoLabel, context)
                        },
                    tint = ThemeColors.kwkRed
                )
            }

            Text(
                text = tariffCostText,
                color = ThemeColors.getColorTextDefault(),
                style = AppTypography.defaultTextStyle,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .padding(start = 8.dp)
            )

            // The runtime text is end-aligned with a minimum width of 34dp, so even a very short
            // suffix takes that much room.
            Text(
                text = itemRuntimeText,
                color = ThemeColors.getColorTextDefault(),
                textAlign = TextAlign.End,
                style = AppTypography.runtimeTextStyle,
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .widthIn(min = 34.dp)
                    .padding(bottom = 1.dp)
            )

            // The arrow's content description is looked up through WordingManager from a string
            // resource, like the info icon's.
            if (showDetail) {
                Image(
                    painter = painterResource(id = R.drawable.elralia_karde_item_arrow),
                    contentDescription = WordingManager.getInstance()
                        .lookup(context.getString(R.string.accessibility_no_more_information)),
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .align(Alignment.CenterVertically)
                )
            }
        }
        // When present, the additional text sits above the subline and uses the same color and
        // spacing.
        additionalText?.let {
            Text(
                text = it,
                color = ThemeColors.getTariffSubentryColor(),
                style = AppTypography.defaultTextStyle,
                modifier = Modifier
                    .padding(top = 4.dp)
            )
        }
        // With no subline, a Spacer with 4dp top padding takes its place, so the entry still ends
        // with that gap.
        sublineText?.let {
            Text(
                text = it,
                color = ThemeColors.getTariffSubentryColor(),
                style = AppTypography.defaultTextStyle,
                modifier = Modifier
                    .padding(top = 4.dp)
            )
        } ?: run {
            Spacer(
                modifier = Modifier
                    .padding(top = 4.dp)
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun TariffCurrentCostEntryPreview() {
    // infoLabel is an empty string rather than null, so the preview shows the info icon.
    // showDetail is true, so the arrow is shown too.
    TariffCurrentCostEntry(
        modifier = Modifier.fillMaxWidth(),
        headlineText = "headlineText",
        sublineText = "sublineText",
        tariffCostText = "2,99 €",
        itemRuntimeText = "/ mtl.",
        infoLabel = "",
        onInfoClick = { _, _, _ -> },
        additionalText = null,
        showDetail = true,
        navigateToDetail = {}
    )
}
