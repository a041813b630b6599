/*
 * Builds a Compose section where the user picks one of two classic SIM replacement options with
 * radio buttons and then continues through a footer. The outer layout looks up four wording texts,
 * seeds a remembered "selected text" state from the caller's Boolean, and hands both states to two
 * option rows. Each row draws a radio button, an HTML title and an HTML hint in a platform
 * TextView. Tapping the unselected row flips the caller's Boolean and updates the remembered text,
 * which keeps the two states in step.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.classic

import android.widget.TextView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import app.image.StringExtensions
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.model.utils.DisplayHelper
import de.elralia.android.ui.common.composables.htmlText
import de.elralia.android.utils.helper.TextViewClickMovement
import theme.AppTypography
import theme.ThemeColors

@Composable
fun OrderSimRepClassicEnoughBalanceLayout(
    modifier: Modifier,
    classicSimOptionOneChosen: MutableState<Boolean>,
    onClick: TextViewClickMovement.LinkClickListener?,
    onContinueButtonClick: () -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = WordingManager.getInstance().lookup(stringResource(R.string.word_044)).uppercase(),
            modifier = Modifier.fillMaxWidth(),
            color = ThemeColors.neutralGray,
            style = AppTypography.headline
        )
        val optionOneMainText = WordingManager.getInstance().lookup(stringResource(R.string.word_043))
        val optionOneSecondText = WordingManager.getInstance().lookup(stringResource(R.string.word_042))
        val optionTwoMainText = WordingManager.getInstance().lookup(stringResource(R.string.word_041))
        val optionTwoSecondText = WordingManager.getInstance().lookup(stringResource(R.string.word_040))
        // A true value selects option one's main text and false selects option two's. Selection is
        // matched by string equality, so two identical main texts would show both buttons as
        // selected.
        val optionDefaultSelected = if (classicSimOptionOneChosen.value) {
            optionOneMainText
        } else optionTwoMainText

        // Without keys, remember captures this value only on first composition. A later outside
        // change to classicSimOptionOneChosen, or changed wording, does not reset the shown
        // selection.
        val option = remember { mutableStateOf(optionDefaultSelected) }
        // Destructuring the MutableState yields the current value and a setter that writes back
        // into the same state.
        val (selectedOption, onOptionSelected) = option
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // Both rows share the same selected text and Boolean, and each row compares its own
            // main text against the selection.
            ClassicRadioOptionLayout(
                optionOneMainText,
                optionOneSecondText,
                selectedOption,
                onOptionSelected,
                classicSimOptionOneChosen
            )
            ClassicRadioOptionLayout(
                optionTwoMainText,
                optionTwoSecondText,
                selectedOption,
                onOptionSelected,
                classicSimOptionOneChosen
            )
        }

        // Continue is always enabled because the Boolean always maps to one of the two options.
        OrderSimRepClassicFooterLayout(
            modifier = Modifier,
            continueButtonEnabled = true,
            linkClickListener = onClick,
            onContinueButtonCLick = onContinueButtonClick
        )
    }
}

/**
 * A row is selected when its main text equals selectedOption. It reports taps through
 * onOptionSelected and mirrors a switch into optionChosen.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ClassicRadioOptionLayout(
    radioButtonOptionText: String,
    radioButtonHintText: String,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
    optionChosen: MutableState<Boolean>
) {
    val context = LocalContext.current
    Row(modifier = Modifier.padding(top = 32.dp)) {
        // Drop the minimum touch target so the radio button aligns with the text
        CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
            // Dark mode only changes the colour of the unselected ring; the selected colour is
            // fixed.
            val unselectedColor = if (DisplayHelper.isDarkMode(context)) {
                ThemeColors.darkText
            } else ThemeColors.neutralGray
            RadioButton(
                selected = radioButtonOptionText == selectedOption,
                onClick = {
                    if (radioButtonOptionText != selectedOption) {
                        optionChosen.value = !optionChosen.value
                    }
                    onOptionSelected(radioButtonOptionText)
                },
                colors = RadioButtonDefaults.colors(
                    selectedColor = ThemeColors.kwkRed,
                    unselectedColor = unselectedColor
                )
            )
        }
        Column {
            htmlText(
                modifier = Modifier.padding(start = 16.dp),
                text = radioButtonOptionText,
                color = ThemeColors.getColorTextDefault(),
                style = AppTypography.radioOption
            )
            // The hint goes through StringExtensions.replaceTag with "strong" and "b" before
            // HtmlCompat parses it in the TextView.
            val hintText = with(StringExtensions) { radioButtonHintText.replaceTag("strong", "b") }
            // The factory runs once to create and style the TextView, while update runs on
            // recomposition, so a changed hintText is parsed and shown again.
            AndroidView(
                factory = { viewContext ->
                    TextView(viewContext).apply {
                        // Adds no fixed extra spacing and scales line height by 1.4.
                        setLineSpacing(0f, 1.4f)
                        setTextAppearance(R.style.RadioOptionHintText)
                    }
                },
                modifier = Modifier.padding(top = 6.dp),
                update = {
                    it.text = HtmlCompat.fromHtml(hintText, HtmlCompat.FROM_HTML_MODE_COMPACT)
                }
            )
        }
    }
}

/**
 * Renders the layout with option one chosen, no link listener and a no-op continue action.
 */
@Composable
fun OrderSimRepClassicEnoughBalanceLayoutPreview() {
    OrderSimRepClassicEnoughBalanceLayout(
        modifier = Modifier,
        classicSimOptionOneChosen = remember { mutableStateOf(true) },
        onClick = null,
        onContinueButtonClick = {}
    )
}
