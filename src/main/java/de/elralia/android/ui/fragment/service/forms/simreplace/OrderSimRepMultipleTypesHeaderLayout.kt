/*
 * Renders the SIM replacement type picker: an uppercase header title, a classic SIM radio row, an
 * eSIM radio row and a footer text block that receives the fee line of the chosen type. The caller
 * owns classicSimChosen, while the radio selection itself is a locally remembered string that is
 * compared with each row's headline text. A radio click first writes the shared flag and then
 * stores its headline as the new selection, so both the radio state and the footer fee follow the
 * click. Each fee line is built from a ReplacementSimHelper fee: a null fee gives empty text, a
 * zero fee gives the free wording, and any other fee fills the {AMOUNT} token of the fee template
 * with the formatted price.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace

import app.dialog.InfoDialogs
import app.sim.ReplacementSimHelper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.model.utils.UiHelpers
import de.elralia.android.ui.common.composables.InlineIcon
import de.elralia.android.ui.fragment.service.forms.simreplace.esim.OrderSimRepMultipleTypesHeaderTextLayout
import theme.AppTypography
import theme.ThemeColors
import java.util.Locale

/**
 * Draws the classic SIM row: a radio button followed by a headline carrying a tappable info icon
 * that opens the SIM card dialog, and a supporting fee line below it. The opt-in covers
 * LocalMinimumInteractiveComponentEnforcement, which is experimental in Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HeaderClassicSimRadioOptionLayout(
    optionText: String,
    headlineText: String,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
    classicSimChosen: MutableState<Boolean>
) {

    // The context is needed for the dark mode check and is also captured by the icon click lambda
    // to build the dialog.
    val context = LocalContext.current

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(verticalAlignment = Alignment.Top) {

            // The unselected ring color depends on the theme: light in dark mode, neutral gray
            // otherwise.
            val disabledColor = if (DisplayHelper.isDarkMode(context)) {
                ThemeColors.light
            } else {
                ThemeColors.neutralGray
            }

            // Drop the minimum touch target padding around the radio button
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                // The row counts as selected when its own headline equals selectedOption, so the
                // two headline wordings must differ to tell the rows apart. On click the shared
                // flag is set to true before the headline is reported to onOptionSelected.
                RadioButton(
                    selected = headlineText == selectedOption,
                    onClick = {
                        classicSimChosen.value = true
                        onOptionSelected(headlineText)
                    },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = ThemeColors.kwkRed,
                        unselectedColor = disabledColor
                    ),
                    modifier = Modifier.align(Alignment.Top) // Align radio button to top
                )
            }

        }

        // Both texts are indented 16dp so that they start clear of the radio button.
        Column(modifier = Modifier.align(Alignment.Top)) {
            // The headline ends with an inline content slot whose id must match the key of the
            // inlineContent map below; if the ids differ, the slot is not replaced by the icon.
            val text = buildAnnotatedString {
                append(headlineText)
                appendInlineContent("inlineContent", "[icon]") // Append placeholder at the end
            }

            // The placeholder is sized in sp, so the 16 by 16 icon scales with the user's font
            // size, like the headline text does.
            val inlineContent = mapOf(
                "inlineContent" to InlineTextContent(
                    Placeholder(
                        width = 16.sp,
                        height = 16.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.Center // Align the icon to the center
                    )
                ) {
                    // Composable content for the inline icon
                    InlineIcon(
                        onClick = {
                            InfoDialogs(context).showSimCardDialog()
                        }
                    )
                }
            )

            // Headline Text
            Text(
                text = text,
                style = AppTypography.headlineStyle,
                color = ThemeColors.getColorTextDefault(),
                modifier = Modifier.padding(start = 16.dp),
                inlineContent = inlineContent
            )

            // Supporting Text
            Text(
                text = optionText,
                style = AppTypography.supportingTextStyle,
                color = ThemeColors.getColorTextDefault(),
                modifier = Modifier.padding(start = 16.dp, top = 2.dp)
            )
        }
    }
}

/**
 * Draws the eSIM row the same way as the classic row. The differences are that a click sets the
 * shared flag to false, the icon opens the general info dialog, and the supporting text sits 3dp
 * below the headline instead of 2dp.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun HeaderESimRadioOptionLayout(
    optionText: String,
    headlineText: String,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
    classicSimChosen: MutableState<Boolean>
) {

    val context = LocalContext.current

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Row(verticalAlignment = Alignment.Top) {

            // The same theme-dependent unselected color as in the classic row.
            val disabledColor = if (DisplayHelper.isDarkMode(context)) {
                ThemeColors.light
            } else {
                ThemeColors.neutralGray
            }

            // Drop the minimum touch target padding around the radio button
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                // Clearing the flag here is what switches the footer's basicFee to the eSIM fee
                // text on the next recomposition.
                RadioButton(
                    selected = headlineText == selectedOption,
                    onClick = {
                        classicSimChosen.value = false
                        onOptionSelected(headlineText)
                    },
                    colors = RadioButtonDefaults.colors(
                        selectedColor = ThemeColors.kwkRed,
                        unselectedColor = disabledColor
                    ),
                    modifier = Modifier.align(Alignment.Top) // Align radio button to top
                )
            }

        }

        Column(modifier = Modifier.align(Alignment.Top)) {
            val text = buildAnnotatedString {
                append(headlineText)
                appendInlineContent("inlineContent", "[icon]") // Append placeholder at the end
            }

            val inlineContent = mapOf(
                "inlineContent" to InlineTextContent(
                    Placeholder(
                        width = 16.sp,
                        height = 16.sp,
                        placeholderVerticalAlign = PlaceholderVerticalAlign.Center // Align the icon to the center
                    )
                ) {
                    // Composable content for the inline icon
                    InlineIcon(
                        onClick = {
                            InfoDialogs(context).showInfoDialog()
                        }
                    )
                }
            )

            // Headline Text
            Text(
                text = text,
                style = AppTypography.headlineStyle,
                color = ThemeColors.getColorTextDefault(),
                modifier = Modifier.padding(start = 16.dp),
                inlineContent = inlineContent
            )

            // Supporting Text
            Text(
                text = optionText,
                style = AppTypography.supportingTextStyle,
                color = ThemeColors.getColorTextDefault(),
                modifier = Modifier.padding(start = 16.dp, top = 3.dp)
            )
        }
    }
}

/**
 * Builds both fee lines, sets up the shared selection state and stacks the header, the two radio
 * rows and the footer text in one column.
 */
@Composable
fun OrderSimRepMultipleTypesHeaderLayout(
    modifier: Modifier,
    classicSimChosen: MutableState<Boolean>,
    navigateToDeviceChecker: () -> Unit
) {

    // The context is used below to read the free wording through getString, while the other
    // wordings come from stringResource.
    val context = LocalContext.current
    Column(
        modifier = modifier
            .padding(start = 16.dp, top = 16.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Header
        Text(
            text = WordingManager.getInstance().getText(stringResource(R.string.sim_rep_multiple_types_header_title)).uppercase(Locale.ROOT),
            color = ThemeColors.getSimRepHeadlineColor(),
            style = AppTypography.headerTitleStyle,
            modifier = Modifier.fillMaxWidth(),
        )

        // Every wording is read through WordingManager, which receives the string resource value.
        val eSimRadioOptionText = WordingManager.getInstance().getText(stringResource(R.string.sim_rep_multiple_types_esim_option))
        // The fees are read on every recomposition, so the texts reflect the helper's values at
        // that moment.
        val replacementSim = ReplacementSimHelper
        val eSimFee = replacementSim.esimFee

        // With a null fee the text stays empty and the eSIM row still shows, just without a fee
        // line.
        var eSimSupportingText = ""
        if (eSimFee != null) {
            eSimSupportingText = WordingManager.getInstance().getText(stringResource(R.string.sim_rep_card_fee))
            // The fee template is loaded first. For a zero fee it is then replaced by the free
            // wording; for any other fee its {AMOUNT} token is replaced by the formatted price.
            eSimSupportingText = if (eSimFee.toInt() == 0) {
                WordingManager.getInstance().getText(context.getString(R.string.sim_rep_card_fee_free))
            } else {
                val eSimFeePrice = UiHelpers.formatPrice(eSimFee, true)
                eSimSupportingText.replace("{AMOUNT}", eSimFeePrice)
            }
        }

        val classicSimRadioOptionText = WordingManager.getInstance().getText(stringResource(R.string.sim_rep_multiple_types_classic_option))
        val classicSimFee = replacementSim.classicSimFee
        var classicSimSupportingText = ""
        // The classic fee line uses the same rule as the eSIM one: null leaves it empty, zero
        // gives the free wording, and any other fee fills {AMOUNT}.
        if (classicSimFee != null) {
            classicSimSupportingText = WordingManager.getInstance().getText(stringResource(R.string.sim_rep_card_fee))

            classicSimSupportingText = if (classicSimFee.toInt() == 0) {
                WordingManager.getInstance().getText(context.getString(R.string.sim_rep_card_fee_free))
            } else {
                val classicSimFeePrice = UiHelpers.formatPrice(classicSimFee, true)
                classicSimSupportingText.replace("{AMOUNT}", classicSimFeePrice)
            }
        }

        // Choose whether classic or esim option has been pre selected
        val (selectedOption, onOptionSelected) = remember {
            // This is remembered without keys, so the initial value is computed only on the first
            // composition. Destructuring gives the current value and its setter, which both rows
            // use as onOptionSelected.
            mutableStateOf(
                when {
                    // When the flag is true, the classic headline starts selected; otherwise the
                    // eSIM headline does.
                    classicSimChosen.value -> classicSimRadioOptionText
                    else -> eSimRadioOptionText
                }
            )
        }

        // The shared flag is passed by position, as the last argument after the named ones.
        HeaderClassicSimRadioOptionLayout(
            optionText = classicSimSupportingText,
            headlineText = classicSimRadioOptionText,
            selectedOption = selectedOption,
            onOptionSelected = onOptionSelected,
            classicSimChosen
        )

        // Both rows receive the same selectedOption and setter, so selecting one row leaves the
        // other unselected.
        HeaderESimRadioOptionLayout(
            optionText = eSimSupportingText,
            headlineText = eSimRadioOptionText,
            selectedOption = selectedOption,
            onOptionSelected = onOptionSelected,
            classicSimChosen
        )

        // The footer reads classicSimChosen.value during composition, so a radio click that writes
        // the flag recomposes it with the other fee text.
        OrderSimRepMultipleTypesHeaderTextLayout(
            modifier = Modifier,
            basicFee = if (classicSimChosen.value) classicSimSupportingText else eSimSupportingText,
            navigateToDeviceChecker = navigateToDeviceChecker
        )
    }
}

/**
 * The preview starts with the classic SIM chosen and a navigation callback that does nothing.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun OrderSimRepMultipleTypesHeaderLayoutPreview() {
    // The fee lines shown here depend on whatever fees ReplacementSimHelper holds when the preview
    // runs.
    OrderSimRepMultipleTypesHeaderLayout(
        modifier = Modifier,
        classicSimChosen = remember { mutableStateOf(true) },
        navigateToDeviceChecker = {}
    )
}
