/*
 * Renders an offer card from one NbaOfferState. The card has a top section, a dashed divider and a
 * bottom section, and a preview fills the state with sample text. Nothing is drawn until
 * bookableTariff holds a value. NBATop and NBABottom get the same state object, so both halves
 * read the same fields.
 */
package de.elralia.android.ui.fragment.dashboard.status.nba

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import app.nba.preview.NbaOfferState

import de.elralia.android.R
import de.elralia.android.model.apimodel.TariffItemData

import theme.ThemeColors.getColorCardBackground

@Composable
fun NBA(viewModel: NbaOfferState) {
    // With a null tariff this composable emits nothing and takes no space in the layout.
    if (viewModel.bookableTariff.value != null) {
        // Clip is applied before background, so the card colour is cut to the 6dp rounded corners.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(getColorCardBackground()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            NBATop(viewModel = viewModel)
            // Intervals of 5px on and 5px off with phase 0 make the line start with a dash. A
            // 100px-wide line therefore gets ten dashes.
            val pathEffect = PathEffect.dashPathEffect(intervals = floatArrayOf(5f, 5f), phase = 0f)
            // dashed separator between the top and bottom parts
            Canvas(modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .padding(start = dimensionResource(R.dimen.comfortableSpace), end = dimensionResource(R.dimen.comfortableSpace))) {
                // The line runs along y 0 across the full canvas width. The padding has already
                // narrowed that width by comfortableSpace on each side, so the divider is inset
                // from the card edges.
                drawLine(color = Color.Gray, start = Offset(0f, 0f), end = Offset(size.width, 0f), pathEffect = pathEffect)
            }
            NBABottom(viewModel = viewModel)
        }
    }
}

@Preview
@Composable
fun NBAPreview() {

    val viewModel = NbaOfferState()
    // An empty TariffItemData is enough to pass the non-null check in NBA.
    viewModel.bookableTariff.value = TariffItemData()
    viewModel.headline.value = "Sicher dir jetzt das iPhone 13"
    viewModel.copy.value = "und verlängere deinen Vertrag"
    viewModel.summary.value = "+ Allnet-Flat Classic 15 GB"
    viewModel.headline.value = "Sicher dir jetzt das iPhone 13"
    viewModel.copy.value = "und verlängere deinen Vertrag"
    viewModel.summary.value = "+ Allnet-Flat Classic 15 GB"
    viewModel.basicFeeText.value = "Summe monatlich"
    viewModel.trackingQuery.value = "29,99 €"
    viewModel.documentName.value = "Produktinformationsblatt"
    viewModel.documentUrl.value = "Produktinformationsblatt"
    Column(modifier = Modifier.wrapContentHeight(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        NBA(viewModel = viewModel)
    }
}
