/*
 * Shows the screen that comes before a SIM top-up in the classic SIM replacement flow, as a
 * top-aligned full-width column. It embeds classic Android views with AndroidView: an info text
 * fetched through WordingManager, then a button that returns to the dashboard. The shared footer
 * sits below them. AndroidView factories run when the view is created, so the texts are set once
 * there and are not refreshed on recomposition.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.classic

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.view.text.CustomTextButton
import de.elralia.android.ui.view.text.CustomTextView
import de.elralia.android.utils.helper.TextViewClickMovement

@Composable
fun OrderSimRepClassicPreSimTopUpLayout(modifier: Modifier, listener: TextViewClickMovement.LinkClickListener?) {
    // The context is read once here and captured by both factories below.
    val context = LocalContext.current
    Column(modifier = modifier
        .fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        AndroidView(factory = {
            CustomTextView(context).apply {
                setTextAppearance(R.style.medium_dark_font)
                // The string resource serves as the key for WordingManager, and the returned
                // wording is what gets displayed.
                text = WordingManager.getInstance().lookup(context.getString(R.string.simreplace_pre_topup_info))
            }
        }, modifier = Modifier.padding(top = dimensionResource(id = R.dimen.padding_default_horizontal)))
        AndroidView(factory = {
            CustomTextButton(context).apply {
                background = context.getDrawable(R.drawable.background_button)
                setTextAppearance(R.style.button_font_orange)
                // " >" is appended after the lookup, so it is not part of the wording key.
                setArrowText(WordingManager.getInstance().lookup(context.getString(R.string.back_to_dashboard)) + " >")
                setOnClickListener {
                    NavigationManager.popToRoot(context, 0, false)
                }
            }
        },modifier = Modifier.fillMaxWidth().padding(top = 16.dp))
        // The footer's continue button is disabled, and link clicks in it go to listener.
        OrderSimRepClassicFooterLayout(modifier = Modifier, continueButtonEnabled = false, linkClickListener = listener, onContinueButtonCLick = {

        })
    }
}

@Composable
@Preview(showBackground = true)
fun OrderSimRepClassicPreSimTopUpLayoutPreview(){
    // A null listener lets the preview render without a link handler.
    OrderSimRepClassicPreSimTopUpLayout(modifier = Modifier, listener = null)
}
