/*
 * Draws the lower half of an offer card from an NbaOfferState: a price row, an optional monthly
 * fee block, an optional basic fee row, a ">" button, a renewal note and an optional document
 * link. Every text comes from a state field's value, so the layout recomposes when those fields
 * change. One derived string, monthly, controls both the struck-through prices and the colour of
 * the fee texts. Both clicks call back into the state and pass the current Android Context.
 */
package de.elralia.android.ui.fragment.dashboard.status.nba

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import de.elralia.android.R
import de.elralia.android.model.apimodel.TariffItemStyle
import de.elralia.android.ui.common.composables.buttons.GradientButton
import theme.AppTypography
import theme.ThemeColors
import app.nba.preview.NbaOfferState

/**
 * Builds one outer Column. It holds a ConstraintLayout for the price grid and then two texts
 * stacked below it.
 */
@Composable
fun NBABottom(viewModel: NbaOfferState) {
    // This modifier is shared by the ConstraintLayout and the renewal text. Both get 16dp side
    // padding, 24dp top padding and full width, so their edges line up.
    val baseModifier = Modifier
        .padding(
            start = dimensionResource(id = R.dimen.margin_16dp),
            end = dimensionResource(id = R.dimen.margin_16dp),
            top = dimensionResource(id = R.dimen.margin_24dp)
        )
        .fillMaxWidth()

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ConstraintLayout(
            modifier = baseModifier
        ) {
            // All eleven refs are created every time, even when the fee or basic blocks below are
            // skipped. Refs that no composable claims just stay unused.
            val (
                labelTwo,
                price,
                strike,
                secondLabel,
                fee,
                basicStrike,
                basicFee,
                basicTracking,
                priceLabel,
                spacer,
                button
            ) = createRefs()

            // The struck-through price is only shown for discounted tariffs in STRIKE style
            val monthly = if (viewModel.discount.value > 0 && viewModel.style == TariffItemStyle.STRIKE) {
                viewModel.monthlyText.value
            } else {
                ""
            }

            // Uses the accent colour only when a strike price is shown. For example, discount 5
            // with style STRIKE gives monthly = monthlyText and accent-coloured fees. Discount 0
            // gives "" and the default text colour.
            val discountColor =
                if (monthly.isNotEmpty()) colorResource(R.color.colorAccent) else ThemeColors.getColorTextDefault()

            // This is the top-left anchor of the grid. The price text and the button both align to
            // its top.
            Text(
                text = viewModel.labelTwoValue.value,
                modifier = Modifier
                    .constrainAs(labelTwo) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                    }
                    .padding(end = dimensionResource(id = R.dimen.margin_12dp)),
                color = ThemeColors.getColorTextDefault(),
                style = AppTypography.titleStyle
            )

            // The price is vertically centred on labelTwo and pushed against the button's start
            // edge, so it sits in the same row as the label.
            Text(
                text = viewModel.priceText.value,
                modifier = Modifier
                    .constrainAs(price) {
                        top.linkTo(labelTwo.top)
                        bottom.linkTo(labelTwo.bottom)
                        end.linkTo(button.start)
                        width = Dimension.fillToConstraints
                    }
                    .padding(end = dimensionResource(id = R.dimen.margin_16dp)),
                color = ThemeColors.getColorTextDefault(),
                style = AppTypography.bodyStyle
            )

            // An empty feeText hides the whole second row: the spacer, second label, strike, fee
            // and price label.
            if (viewModel.feeText.value != "") {
                // Adds an 18dp gap between the first row and the second label. The second label's
                // top is linked to this spacer's bottom.
                Spacer(
                    modifier = Modifier
                        .height(dimensionResource(id = R.dimen.margin_18dp))
                        .constrainAs(spacer) {
                            top.linkTo(labelTwo.bottom)
                            bottom.linkTo(secondLabel.top)
                        }
                )

                Text(
                    text = viewModel.secondLabel.value,
                    modifier = Modifier
                        .constrainAs(secondLabel) {
                            top.linkTo(spacer.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(strike.start)
                            width = Dimension.fillToConstraints
                        }
                        .padding(end = dimensionResource(id = R.dimen.margin_12dp)),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.titleStyle
                )

                // Shows monthly, which may be "". When it is empty, this Text takes no visible
                // width and the fee keeps its place by the button.
                Text(
                    text = monthly,
                    modifier = Modifier
                        .constrainAs(strike) {
                            // Bottom-aligning with the fee, plus 2dp of bottom padding, lifts the
                            // struck price slightly above the fee's bottom edge.
                            bottom.linkTo(fee.bottom)
                            start.linkTo(secondLabel.end)
                            end.linkTo(fee.start)
                            width = Dimension.wrapContent
                        }
                        .padding(
                            end = dimensionResource(id = R.dimen.margin_11dp),
                            bottom = dimensionResource(id = R.dimen.margin_02dp)
                        ),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.strikeStyle
                )

                // The top is tied to the second label and the bottom to the price label. This
                // centres the fee vertically across that two-line block.
                Text(
                    text = viewModel.feeText.value,
                    modifier = Modifier
                        .constrainAs(fee) {
                            top.linkTo(secondLabel.top)
                            bottom.linkTo(priceLabel.bottom)
                            end.linkTo(button.start)
                            width = Dimension.wrapContent
                        }
                        .padding(end = dimensionResource(id = R.dimen.margin_16dp)),
                    color = discountColor,
                    style = AppTypography.bodyStyle
                )

                // This caption sits directly under the second label, on the left edge.
                Text(
                    text = viewModel.priceLabel.value,
                    modifier = Modifier
                        .constrainAs(priceLabel) {
                            top.linkTo(secondLabel.bottom)
                            start.linkTo(parent.start)
                        },
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.captionStyle
                )
            }

            // An empty basicFeeText hides this row. The row is independent of the fee block, so
            // both rows can show at the same time.
            if (viewModel.basicFeeText.value.isNotEmpty()) {
                // Centred vertically on the button. It fills the width between the parent's start
                // and the basic strike text.
                Text(
                    text = viewModel.basicFeeText.value,
                    modifier = Modifier
                        .constrainAs(basicFee) {
                            top.linkTo(button.top)
                            bottom.linkTo(button.bottom)
                            start.linkTo(parent.start)
                            end.linkTo(basicStrike.start)
                            width = Dimension.fillToConstraints
                        }
                        .padding(end = dimensionResource(id = R.dimen.margin_12dp)),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.titleStyle
                )

                // Reuses the same monthly string as the upper strike. The basic row is therefore
                // struck through under exactly the same discount and style conditions.
                Text(
                    text = monthly,
                    modifier = Modifier
                        .constrainAs(basicStrike) {
                            bottom.linkTo(basicTracking.bottom)
                            start.linkTo(basicFee.end)
                            end.linkTo(basicTracking.start)
                            width = Dimension.wrapContent
                        }
                        .padding(
                            end = dimensionResource(id = R.dimen.margin_11dp),
                            bottom = dimensionResource(id = R.dimen.margin_02dp)
                        ),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.strikeStyle
                )

                // Shows trackingQuery as the row's price, coloured like the fee. It is centred on
                // basicFee and stops at the button's start edge.
                Text(
                    text = viewModel.trackingQuery.value,
                    modifier = Modifier
                        .constrainAs(basicTracking) {
                            top.linkTo(basicFee.top)
                            bottom.linkTo(basicFee.bottom)
                            end.linkTo(button.start)
                            width = Dimension.wrapContent
                        }
                        .padding(end = dimensionResource(id = R.dimen.margin_16dp)),
                    color = discountColor,
                    style = AppTypography.bodyStyle
                )
            }

            // LocalContext can only be read during composition. It is captured here so the
            // non-composable onClick lambda can pass it on.
            val context = LocalContext.current

            // The button is pinned to the top-right of the grid, level with labelTwo, at a fixed
            // 38dp by 46dp. The price, fee and tracking texts all end at its start edge.
            GradientButton(
                label = ">",
                onClick = { viewModel.openDetails(context) },
                modifier = Modifier
                    .constrainAs(button) {
                        top.linkTo(labelTwo.top)
                        end.linkTo(parent.end)
                    }
                    .height(38.dp)
                    .width(46.dp)
            )
        }

        // Sits outside the ConstraintLayout, so it always appears below the grid. It is centred
        // and uses the same padding as the grid.
        Text(
            text = viewModel.renewalText.value,
            modifier = baseModifier,
            color = ThemeColors.getColorTextDefault(),
            textAlign = TextAlign.Center,
            style = AppTypography.captionStyle
        )

        // Both the name and the URL must be non-empty. If either is missing, nothing is drawn and
        // no click target exists.
        if (viewModel.documentName.value.isNotEmpty() && viewModel.documentUrl.value.isNotEmpty()) {
            // A separate read is needed because the earlier context value is scoped to the
            // ConstraintLayout's content lambda.
            val context = LocalContext.current

            // Underlined and centred to look like a link. Its 24dp bottom padding closes the
            // section.
            Text(
                text = viewModel.documentName.value,
                modifier = Modifier
                    .clickable {
                        viewModel.openDocument(context)
                    }
                    .padding(
                        start = dimensionResource(id = R.dimen.margin_16dp),
                        top = dimensionResource(id = R.dimen.margin_12dp),
                        end = dimensionResource(id = R.dimen.margin_16dp),
                        bottom = dimensionResource(id = R.dimen.margin_24dp)
                    )
                    .fillMaxWidth(),
                color = ThemeColors.getColorTextDefault(),
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Center,
                style = AppTypography.captionStyle
            )
        }
    }
}

/**
 * Builds sample state for rendering NBABottom. Fields not assigned here, such as discount, style,
 * basicFeeText and the document fields, keep NbaOfferState's own defaults.
 */
@Composable
fun NBABottomPreview(){
    NBABottom(
        viewModel = NbaOfferState().apply {
            // NBABottom does not read headline, copy or summary, so these three values do not
            // change what this composable draws.
            headline.value = "Sicher dir jetzt das iPhone 13"
            copy.value = "und verlängere deinen Vertrag"
            summary.value = "+ Allnet-Flat Classic 15 GB"
            labelTwoValue.value = "Einmalige Zuzahlung"
            priceText.value = "1,00 €"
            secondLabel.value = "Monatliche Zuzahlung"
            // A non-empty feeText turns on the second row, so the preview shows the spacer, second
            // label, fee and price label.
            feeText.value = "29,99 €"
            priceLabel.value = "Inkl. Tarif & Smartphone"
            renewalText.value = "Mindestvertragslaufzeit beträgt 24 Monate"

        }
    )
}
