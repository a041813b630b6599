/*
 * Renders a scrollable dialog about an installed eSIM: a title, a description, two collapsible
 * sections headed for Android and iOS, a disclaimer and a close link. Every text is built the same
 * way: the string resource is resolved through the local context, and the result is passed to
 * WordingManager.getText. Two independent boolean states control the sections. Each state drives
 * the rotation of its arrow and decides whether its body is composed at all. The dialog never
 * hides itself: it only reports dismissal through onDismiss, so the caller must stop composing it.
 */
package de.elralia.android.ui.common.composables

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

/**
 * onDismiss is called both by the Dialog's own dismiss request and by the close link, and the
 * caller should drop this composable in response.
 */
@Composable
fun DialogEsimInstalledInfo(
    onDismiss: () -> Unit
) {
    // Both sections start collapsed and are toggled separately, so both can be open at once;
    // remember keeps the flags across recompositions but not across a configuration change.
    var isExpanded1 by remember { mutableStateOf(false) }
    var isExpanded2 by remember { mutableStateOf(false) }

    // The arrow turns 180 degrees over 100 ms at constant speed when its section opens and turns
    // back when it closes; a tap during the animation retargets it from the current angle.
    val rotation1 by animateFloatAsState(
        targetValue = if (isExpanded1) 180f else 0f,
        animationSpec = tween(durationMillis = 100, delayMillis = 0, easing = LinearEasing),
        label = ""
    )
    // Same animation for the second arrow; the label is omitted here because it only names the
    // animation for tooling.
    val rotation2 by animateFloatAsState(
        targetValue = if (isExpanded2) 180f else 0f,
        animationSpec = tween(durationMillis = 100, delayMillis = 0, easing = LinearEasing)
    )

    // The context resolves each resource id to its string before WordingManager receives it.
    val context = LocalContext.current

    // With default dialog properties, a back press or a tap outside the content also triggers
    // onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        // The scroll modifier comes first, so the whole white area, padding included, scrolls when
        // the content is taller than the window; background precedes padding so the padding is
        // painted white too.
        Column(
            modifier = Modifier
                .verticalScroll(state = rememberScrollState())
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.White)
                .padding(start = 20.dp, end = 28.dp, top = 0.dp, bottom = 32.dp),
        ) {
            // Kotlin's uppercase() uses invariant rules, so the capitals do not depend on the
            // device locale.
            Text(
                modifier = Modifier.padding(top = 40.dp),
                text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_title))
                    .uppercase(),
                style = AppTypography.headlineStyle
            )

            Text(
                modifier = Modifier.padding(top = 16.dp),
                text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_desc)),
                style = AppTypography.bodyStyle
            )

            // The clickable follows the padding, so only the arrow and title area toggles the
            // section, not the 16 dp gap above it.
            Row(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .clickable {
                        isExpanded1 = !isExpanded1
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // CenterVertically overrides the Row's Top alignment for the arrow alone, keeping
                // it centred beside the title.
                Image(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .rotate(rotation1),
                    painter = painterResource(R.drawable.ic_arrow_down_dark),
                    contentDescription = stringResource(R.string.common_content_descriptor_generic_arrow)
                )

                Text(
                    modifier = Modifier.padding(start = 8.dp),
                    text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_accordion_title_android))
                        .uppercase(),
                    color = ThemeColors.chevronDark,
                    style = AppTypography.linkStyle
                )
            }

            // A collapsed body is removed from composition rather than hidden, so it appears and
            // disappears instantly; only the arrow animates.
            if (isExpanded1) {
                Column(
                    modifier = Modifier.padding(top = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        modifier = Modifier,
                        text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_accordion_desc_android)),
                        style = AppTypography.bodyStyle
                    )

                    // This action text is the same resource shown at the end of the iOS section.
                    Text(
                        modifier = Modifier.padding(top = 16.dp),
                        text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_action)),
                        style = AppTypography.bodyStyle
                    )
                }
            }

            // The 32 dp top padding separates this header from whatever precedes it, whether that
            // is the Android header or its open body.
            Row(
                modifier = Modifier
                    .padding(top = 32.dp)
                    .clickable {
                        isExpanded2 = !isExpanded2
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .rotate(rotation2),
                    painter = painterResource(R.drawable.ic_arrow_down_dark),
                    contentDescription = stringResource(R.string.common_content_descriptor_generic_arrow)
                )

                Text(
                    modifier = Modifier.padding(start = 8.dp),
                    text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_accordion_title_iOS))
                        .uppercase(),
                    color = ThemeColors.chevronDark,
                    style = AppTypography.linkStyle
                )
            }

            // These two texts sit directly in the outer column without a wrapper, so each one
            // carries its own 16 dp top padding.
            if (isExpanded2) {
                Text(
                    modifier = Modifier.padding(top = 16.dp),
                    text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_accordion_desc_iOS)),
                    style = AppTypography.bodyStyle
                )

                Text(
                    modifier = Modifier.padding(top = 16.dp),
                    text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_action)),
                    style = AppTypography.bodyStyle
                )
            }

            // The disclaimer is shown whatever state the sections are in.
            Text(
                modifier = Modifier.padding(top = 16.dp),
                text = WordingManager.getInstance().getText(context.getString(R.string.esim_installed_info_disclaimer)),
                style = AppTypography.bodyStyle
            )
            // Align.End moves only this link to the right edge of the column; tapping it only
            // calls onDismiss.
            Text(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 16.dp)
                    .clickable {
                        onDismiss.invoke()
                    },
                text = WordingManager.getInstance().getText(context.getString(R.string.esim_dialog_info_button_close))
                    .uppercase(),
                color = ThemeColors.chevronDark,
                style = AppTypography.linkStyle
            )
        }
    }
}
