/*
 * Renders a full-width, tappable row that shows a text label on the left and a gray chevron icon
 * on the right. A ConstraintLayout positions the two children relative to each other, so the label
 * always ends before the icon. Tapping anywhere on the row shows a ripple and forwards the tap to
 * the caller's optional callback.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import de.elralia.android.R
import de.elralia.android.model.viewmodels.TextItem
import theme.AppTypography.bodyRegular
import theme.ThemeColors.getColorRippleDefault
import theme.ThemeColors.getColorTextDefault
import theme.ThemeColors.neutralGray

@Composable
fun UserDataSingleText(
    item: TextItem,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)?
) {
    // The clickable modifier covers the whole row; the interaction source is remembered so it
    // survives recomposition.
    ConstraintLayout(
        modifier = modifier.fillMaxWidth().clickable(
            indication = ripple(color = getColorRippleDefault()),
            interactionSource = remember { MutableInteractionSource() }
        ) {
            // A null onClick still shows the ripple on tap but runs nothing.
            onClick?.invoke()
        }
    ) {
        val (text, icon) = createRefs()

        Icon(
            painter = painterResource(id = R.drawable.chevron_rightbgray),
            contentDescription = "Icon",
            tint = neutralGray,
            modifier = Modifier
                .constrainAs(icon) {
                    // Linking both top and bottom to the parent centers the icon vertically at
                    // 16dp from the end edge.
                    end.linkTo(parent.end, margin = 16.dp)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
        )

        // A null label is shown as an empty string, so the row keeps its padded height.
        Text(
            modifier = Modifier
                .padding(
                    start = dimensionResource(id = R.dimen.margin_8_dp),
                    end = dimensionResource(id = R.dimen.margin_8_dp),
                    top = dimensionResource(id = R.dimen.margin_12_dp),
                    bottom = dimensionResource(id = R.dimen.margin_12_dp)
                )
                .constrainAs(text) {
                    // With fillToConstraints, the text width is limited to the span from the
                    // parent start to 16dp before the icon, so long labels wrap instead of
                    // overlapping the chevron.
                    end.linkTo(icon.start, margin = 16.dp)
                    start.linkTo(parent.start)
                    width = Dimension.fillToConstraints
                },
            text = item.label ?: "",
            style = bodyRegular,
            color = getColorTextDefault(),
        )
    }
}

@Composable
@Preview(showBackground = true)
fun UserDataSingleTextPreview() {
    // Supplies a fixed TextItem and an empty click handler so the row renders in the IDE preview.
    UserDataSingleText(
        item = TextItem("text line", 1, ""),
        modifier = Modifier,
        onClick = {
        }
    )
}
