/*
 * Draws one tappable row for an additional tariff item: a single-line headline, an optional info
 * icon, a cost text, a runtime caption and a forward arrow, with optional detail and subline texts
 * below. The caller's modifier goes to the inner Row, while the outer Column has its own padding
 * and click handling. Taps on the row reach navigateToDetail only when isEnabled is true.
 * Accessibility labels are looked up through WordingManager from string resources, and a preview
 * renders a sample entry.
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

@Composable
fun TariffAdditionalItemEntry(
    modifier: Modifier = Modifier,
    headline: String = "",
    subline: String?,
    tariffCostText: String,
    itemRuntimeText: String,
    infoKey: String?,
    onInfoClick: (String, String, Context) -> Unit,
    detailText: String? = null,
    isEnabled: Boolean,
    navigateToDetail: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(start = 8.dp, top = 8.dp)
            .clickable {
                // The click handler stays attached when disabled; only the navigation call is
                // skipped, so a disabled row still receives taps but does nothing.
                if (isEnabled) {
                    navigateToDetail()
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Read here in composable scope because the clickable lambdas below are not composable and
        // cannot read LocalContext themselves.
        val context = LocalContext.current
        Row(
            modifier = modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) lets the headline take only the width left after the cost, runtime and
            // arrow are measured, so a long headline is ellipsized instead of pushing them out of
            // the row.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                text = headline,
                style = AppTypography.body,
                color = ThemeColors.getColorTextDefault(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Any non-null key shows the icon; the preview passes a non-null key, so its icon is
            // visible.
            if (infoKey != null) {
                // The icon has its own clickable, so a tap on it goes to onInfoClick with the
                // headline, key and context rather than to the row's navigation.
                Icon(
                    modifier =
                        Modifier
                            .padding(start = 4.dp, top = 2.dp)
                            .clickable { onInfoClick(headline, infoKey, context) },
                    painter = painterResource(id = R.drawable.ic_info_24dp),
                    contentDescription =
                        WordingManager
                            .getInstance()
                            .lookup(
                                context.getString(R.string.common_hint_title),
                            ),
                    tint = ThemeColors.kwkRed
                )
            }
            Text(
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .padding(start = 8.dp),
                text = tariffCostText,
                style = AppTypography.body,
                color = ThemeColors.getColorTextDefault(),
                maxLines = 1
            )
            // The 34dp minimum width with end alignment keeps short runtime captions right-aligned
            // in a fixed-size slot, so the cost texts of neighbouring rows tend to line up.
            Text(
                modifier = Modifier
                    .align(Alignment.Bottom)
                    .widthIn(min = 34.dp)
                    .padding(bottom = 1.dp),
                text = itemRuntimeText,
                style = AppTypography.caption,
                color = ThemeColors.getColorTextDefault(),
                textAlign = TextAlign.End,
                maxLines = 1
            )
            // Alpha 0 hides the arrow on disabled rows but keeps its space, so enabled and
            // disabled rows share the same layout.
            Image(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .align(Alignment.CenterVertically),
                painter = painterResource(id = R.drawable.ic_arrow_forward_primary),
                contentDescription =
                    WordingManager
                        .getInstance()
                        .lookup(
                            context.getString(R.string.common_arrow),
                        ),
                alpha = if (isEnabled) 1f else 0f
            )
        }
        // The detail text, when given, appears above the subline.
        detailText?.let {
            Text(
                modifier = Modifier
                    .padding(top = 4.dp),
                text = it,
                style = AppTypography.body,
                color = ThemeColors.getTariffSubentryColor()
            )
        }
        subline?.let {
            Text(
                modifier = Modifier
                    .padding(top = 4.dp),
                text = it,
                style = AppTypography.body,
                color = ThemeColors.getTariffSubentryColor()
            )
        } ?: run {
            // Without a subline, this Spacer adds 4dp of height, matching the subline's top
            // padding, so the bottom spacing stays consistent.
            Spacer(modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Preview(
    showBackground = true,
)
@Composable
fun TariffAdditionalItemEntryPreview() {
    // The trailing empty lambda is navigateToDetail; detailText stays null, so only the subline is
    // drawn beneath the row.
    TariffAdditionalItemEntry(
        modifier = Modifier.fillMaxWidth(),
        headline = "headline",
        subline = "subline",
        tariffCostText = "2,99 €",
        itemRuntimeText = "/ einm.",
        infoKey = "",
        onInfoClick = { _, _, _ -> },
        isEnabled = true
    ) {}
}
