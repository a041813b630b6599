/*
 * Shows a gradient button in brand colors inside a Column that takes the caller's modifier, adding
 * a trailing " >" to the label first.
 */
package de.elralia.android.ui.common.composables

import android.text.TextUtils
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import theme.ThemeColors

@Composable
fun PrimaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    var buttonLabel = label
    // The marker is added only to a non-empty label with no '>' anywhere, so "Next" becomes "Next
    // >", while "Go >", "A>B" and "" pass through unchanged.
    if (!TextUtils.isEmpty(label) && !label.contains(">")) {
        buttonLabel = "$label >"
    }
    Column(modifier = modifier) {
        GradientButton(
            buttonLabel,
            ThemeColors.brandPrimary,
            ThemeColors.horizontalGradientOne,
            onClick,
        )
    }
}

@Preview
@Composable
fun PrimaryButtonPreview() {
    // This renders as "button >" at 46dp high.
    PrimaryButton(
        "button",
        modifier =
            Modifier
                .wrapContentWidth()
                .height(46.dp),
        onClick = {
        },
    )
}
