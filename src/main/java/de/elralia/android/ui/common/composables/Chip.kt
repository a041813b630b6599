/*
 * Draws a rounded, tappable text chip for tariff option choices. The background depends on two
 * inputs: selected wins and paints the gradient, otherwise optionType picks between two solid
 * fills. The chip holds no state of its own; a tap hands the id to onClick, and the caller must
 * pass a new selected value for the look to change.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import de.elralia.android.model.viewmodels.TariffSelection

import theme.AppTypography
import theme.ThemeColors

/**
 * id is never shown and only echoed back through onClick; with all defaults, the chip is
 * unselected, of the default type and labelled Chip.
 */
@Composable
fun Chip(
    id: Int,
    text: String = "Chip",
    selected: Boolean = false,
    optionType: Int? = TariffSelection.OptionType.defaultType(),
    onClick: (Int) -> Unit = {}
) {
    // Each brush repeats one colour, so it paints a solid fill. A chip whose optionType differs
    // from the currently selected type gets the light fill. The default argument gives
    // overviewCardLight.
    val background = when {
        // Compared by value with whatever defaultType() returns on this composition; a chip whose
        // type is noOptionsType gets ThemeColors.light unless the two are equal.
        optionType != TariffSelection.OptionType.defaultType() ->
            Brush.horizontalGradient(listOf(ThemeColors.light, ThemeColors.light))

        else -> Brush.horizontalGradient(
            listOf(
                ThemeColors.overviewCardLight,
                ThemeColors.overviewCardLight
            )
        )
    }

    // Clipping comes before background so the fill follows the 16dp rounded corners. A selected
    // chip always uses horizontalGradientOne, whatever its type.
    Column(
        modifier = Modifier
            .padding(top = 4.dp, end = 4.dp, bottom = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) ThemeColors.horizontalGradientOne else background),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // The new toggle value is dropped. The caller receives only the id and must update
        // selected itself.
        Row(
            modifier = Modifier.toggleable(
                value = selected,
                onValueChange = {
                    onClick(id)
                }
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The padding sits inside the toggleable row, so the 8dp around the text is part of
            // the tap target too.
            Text(
                modifier = Modifier
                    .padding(8.dp),
                text = text,
                style = AppTypography.chip,
                color = ThemeColors.brandPrimary
            )
        }
    }
}

/**
 * onClick stays at its empty default, so tapping the preview changes nothing.
 */
@Preview
@Composable
fun ChipPreview() {
    // The other type shows the light, non-selected-type background.
    Chip(
        id = 0,
        text = "Chip",
        selected = false,
        optionType = TariffSelection.OptionType.noOptionsType()
    )
}
