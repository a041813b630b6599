/*
 * Builds the top-up block of the eSIM replacement form by hosting classic Android views inside
 * Compose. It shows a subsection text, a button that navigates back toward the root, and a
 * disabled request-free button. Each view is created in the composable body and handed to
 * AndroidView through its factory. Texts come from WordingManager, keyed by resource strings.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.esim

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView

@Composable
fun OrderSimRepEsimPreSimTopUpLayout(modifier: Modifier) {
    val context = LocalContext.current
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val textView = CustomTextView(context).apply {
            setTextAppearance(R.style.SubSection)
            text =
                WordingManager.getInstance()
                    .getText(context.getString(R.string.order_sim_sim_rep_esim_add_credit_str))
        }
        // AndroidView calls factory only when first composed, so views created again on later
        // recompositions are not attached.
        AndroidView(
            factory = { textView }
        )

        val moveToButton = CustomTextButton(context).apply {
            setBackground(context.getDrawable(R.drawable.selector_button_transparent))
            setTextAppearance(R.style.Button)
            // The arrow label is the wording text with " >" appended.
            setArrowText(
                WordingManager.getInstance().getText(context.getString(R.string.order_sim_sim_rep_esim_move_to_str)) + " >")
            // A click hands the context and the clicked view to navigateToTopUp.
            setOnClickListener { view ->
                navigateToTopUp(context, view)
            }
        }
        AndroidView(
            factory = { moveToButton },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
        )

        val requestFreeButton = CustomTextButton(context).apply {
            setBackground(context.getDrawable(R.drawable.selector_button_transparent))
            setTextAppearance(R.style.Button)
            // Disabled from the start and not re-enabled anywhere in this code, so the button is
            // shown but cannot be clicked.
            isEnabled = false
            setArrowText(
                WordingManager.getInstance().getText(context.getString(R.string.order_sim_sim_rep_request_free)) + " >")
            // Also sets plain text from the same wording key, without the " >" suffix used in
            // setArrowText.
            text =
                WordingManager.getInstance().getText(context.getString(R.string.order_sim_sim_rep_request_free))
        }
        AndroidView(
            factory = { requestFreeButton },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp)
        )
    }
}

/**
 * Navigation is delegated to NavigationManager.popToRoot with 0 and false.
 */
private fun navigateToTopUp(context: Context, view: View) {
    NavigationManager.popToRoot(context, 0, false)
}

/**
 * Renders the block with a plain Modifier; the views are built from the preview's LocalContext.
 */
@Preview
@Composable
fun OrderSimRepEsimPreSimTopUpLayoutPreview() {
    OrderSimRepEsimPreSimTopUpLayout(
        modifier = Modifier
    )
}
