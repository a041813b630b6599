/*
 * Renders the footer of the classic SIM replacement order form: a headline, a body text and a
 * continue button, all classic Android views hosted in Compose through AndroidView. Each text is
 * the result of passing a string resource's value to WordingManager.getText, and links in both
 * texts go to the supplied listener. Only the button is refreshed on recomposition; the two text
 * views keep what they were given when first created.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.classic

import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement

@Composable
fun OrderSimRepClassicFooterLayout(
    modifier: Modifier,
    continueButtonEnabled: Boolean,
    linkClickListener: TextViewClickMovement.LinkClickListener?,
    onContinueButtonCLick: () -> Unit,
) = with(LocalContext.current) {
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The views are built during composition; the factories only hand them over.
        val headlineView =
            CustomTextView(this@with).apply {
                setTextAppearance(R.style.h2)
                // The string resource's value is passed to WordingManager.getText, and its result
                // is what gets shown.
                text =
                    WordingManager.getInstance().getText(this@with.getString(R.string.w_select_number))
                // Link taps inside the text go through TextViewClickMovement to linkClickListener,
                // which may be null, as in the preview.
                movementMethod = TextViewClickMovement(linkClickListener)
                // Adds no fixed extra spacing and multiplies the line height by 1.5.
                setLineSpacing(0f, 1.5f)
            }
        AndroidView(
            factory = { headlineView },
            modifier = Modifier.padding(top = 20.dp),
        )

        val footerTextView =
            CustomTextView(this@with).apply {
                setTextAppearance(R.style.bodyText)
                text =
                    WordingManager.getInstance()
                        .getText(this@with.getString(R.string.w_order_sim_classic_footer_text))
                movementMethod = TextViewClickMovement(linkClickListener)
            }
        // With no update block, this view and the headline keep the text and listener from their
        // first composition, so later changes to linkClickListener do not reach them.
        AndroidView(
            factory = { footerTextView },
            modifier = Modifier.padding(top = dimensionResource(R.dimen.smallMargin)),
        )

        val continueButton =
            CustomTextButton(this@with).apply {
                background = this@with.getDrawable(R.drawable.download_button_background)
                setTextAppearance(R.style.buttonText)
                // This only affects the instance handed to the factory on first composition; the
                // update block below keeps the flag current afterwards.
                isEnabled = continueButtonEnabled
                // Shows the continue wording followed by a space and ">".
                setArrowText(
                    "${WordingManager.getInstance()
                        .getText(this@with.getString(R.string.w_continue))} >")
                val onClick: (View) -> Unit = remember(onContinueButtonCLick) { { onContinueButtonCLick() } }
                setOnClickListener(onClick)
            }
        // The update block runs after creation and again on recompositions with new values, so the
        // button always follows the latest enabled flag and replaces its click listener with the
        // current callback.
        AndroidView(
            factory = { continueButton },
            update = { button ->
                button.isEnabled = continueButtonEnabled
                button.setOnClickListener { onContinueButtonCLick() }
            },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = 40.dp, bottom = 16.dp),
        )
    }
}

@Preview
@Composable
fun OrderSimRepClassicFooterLayoutPreview() {
    // Renders with the button disabled, no link listener and a click handler that does nothing.
    OrderSimRepClassicFooterLayout(Modifier, false, null) {}
}
