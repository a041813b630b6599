/*
 * Draws a manufacturer search field: a label, a text input and a clear icon in one 48 dp row, with
 * a divider under it while the list is expanded. All state lives in the four MutableState values
 * the caller passes in, so the caller and this view share them. Typing writes to manufacturerText
 * and can expand and open the list. Tapping the row, releasing a press on the field or tapping the
 * clear icon all go through resetManufacturerSearch, which empties both strings and changes the
 * two list flags.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import theme.AppTypography
import theme.ThemeColors

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ManufacturerSearchView(
    manufacturerText: MutableState<String>,
    manufacturerName: MutableState<String>,
    isManufacturerListExpanded: MutableState<Boolean>,
    isManufacturerListOpen: MutableState<Boolean>
) {
    // The context is used only to turn string resource IDs into keys for WordingManager.lookup.
    val context = LocalContext.current
    // Keyed on the text, so a new TextFieldValue is built only when manufacturerText changes, with
    // the cursor at the end. For example, "Sony" gets TextRange(4).
    val cursorPositionManufacturerText = remember(manufacturerText.value) {
        TextFieldValue(manufacturerText.value, TextRange(manufacturerText.value.length))
    }

    // A tap anywhere on this 48 dp column resets the search, the same as the clear icon does.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp).clickable {
                resetManufacturerSearch(
                    manufacturerText,
                    manufacturerName,
                    isManufacturerListExpanded,
                    isManufacturerListOpen
                )
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    )
    {
        // The weight lets the row take the column's full height, less the space the divider uses
        // when it is shown.
        Row(
            modifier = Modifier
                .weight(1f, fill = true),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top

        ) {
            Column(
                modifier = Modifier
                    .weight(1f, fill = true)
                    .fillMaxHeight()
                    .padding(start = 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The title label shows only while no text has been entered. Once the user types,
                // it goes away and the field keeps the space.
                if (manufacturerText.value.isEmpty()) {
                    Text(
                        modifier = Modifier
                            .padding(top = 4.dp),
                        text = WordingManager.getInstance()
                            .lookup(context.getString(R.string.sim_replace_device_check_manufacturers_title)),
                        color = ThemeColors.getColorTextDefault(),
                        style = AppTypography.labelTextStyle
                    )
                }

                // The source is remembered so the LaunchedEffect key stays the same across
                // recompositions and the collector is not restarted.
                val interactionSource = remember { MutableInteractionSource() }
                // Releasing a press on the text field resets the search
                LaunchedEffect(interactionSource) {
                    interactionSource.interactions.collect {
                        // Only the Release is acted on. Reacting to Press as well would reset
                        // twice per tap and flip the expanded flag twice.
                        if (it is PressInteraction.Release) {
                            resetManufacturerSearch(
                                manufacturerText,
                                manufacturerName,
                                isManufacturerListExpanded,
                                isManufacturerListOpen
                            )
                        }
                    }
                }
                // The value comes from the remembered TextFieldValue, and all edits flow back
                // through manufacturerText.
                BasicTextField(
                    // Presses on the field are handled by the press collector above.
                    modifier = Modifier,
                    value = cursorPositionManufacturerText,
                    onValueChange = { newText ->
                        if (manufacturerName.value != newText.text) {
                            // The list is expanded and opened only when the new text differs from
                            // the chosen manufacturerName. For example, with name "Sony", typing
                            // "Son" opens it, while text equal to "Sony" leaves the flags as they
                            // are.
                            if (!isManufacturerListExpanded.value) {
                                isManufacturerListExpanded.value = true
                            }
                            if (!isManufacturerListOpen.value) {
                                isManufacturerListOpen.value = true
                            }
                        }
                        manufacturerText.value = newText.text
                    },
                    textStyle = TextStyle(
                        color = ThemeColors.getColorSimRepDeviceDefault(),
                        fontSize = 16.sp,
                        fontFamily = AppTypography.fontFamily
                    ),
                    cursorBrush = Brush.verticalGradient(
                        colors = listOf(
                            ThemeColors.getColorTextDefault(),
                            ThemeColors.getColorTextDefault()
                        )
                    ),
                    interactionSource = interactionSource,
                    decorationBox = { innerTextField ->
                        run {
                            // The decoration box gets its own remembered interaction source, not
                            // the one the field emits into, so it does not see the field's press
                            // or focus events. It also shows the placeholder while
                            // cursorPositionManufacturerText is empty.
                            TextFieldDefaults.TextFieldDecorationBox(
                                value = cursorPositionManufacturerText.text,
                                visualTransformation = VisualTransformation.None,
                                innerTextField = innerTextField,
                                interactionSource = remember { MutableInteractionSource() },
                                singleLine = true,
                                enabled = true,
                                isError = false,
                                placeholder = {
                                    Text(
                                        text = WordingManager.getInstance()
                                            .lookup(
                                                context.getString(R.string.sim_replace_device_check_manufacturers_placeholder)
                                            ),
                                        color = ThemeColors.getColorSimRepDevicePlaceholder(),
                                        style = AppTypography.placeholderTextStyle
                                    )
                                },
                                colors = TextFieldDefaults.textFieldColors(
                                    textColor = ThemeColors.getColorSimRepDeviceDefault(),
                                    cursorColor = Color.Red
                                ),
                                contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    bottom = 0.dp
                                ),
                            )
                        }
                    }
                )
            }

            // The clear icon sits to the right, centred vertically, and resets the search on tap,
            // the same as the row and field presses do.
            Icon(
                painter = painterResource(id = R.drawable.ic_clear_x),
                contentDescription = WordingManager.getInstance().lookup(
                    context.getString(R.string.clear_text)
                ),
                tint = ThemeColors.getColorSimRepDeviceDefault(),
                modifier = Modifier
                    .padding(end = 16.dp)
                    .align(Alignment.CenterVertically)
                    .clickable {
                        resetManufacturerSearch(
                            manufacturerText,
                            manufacturerName,
                            isManufacturerListExpanded,
                            isManufacturerListOpen
                        )
                    },
            )
        }

        // The divider follows the expanded flag only. The open flag does not affect this view's
        // layout.
        if (isManufacturerListExpanded.value) {

            Divider(color = ThemeColors.neutralGray, thickness = 1.dp)
        }
    }
}

/**
 * Preview starting state: empty text and name, list collapsed but marked open. A press in the
 * preview would flip expanded to true and show the divider.
 */
@Composable
@Preview
fun OrderSimRepDeviceCheckManufacturerSearchViewPreview() {
    val manufacturerText = remember {
        mutableStateOf("")
    }
    val manufacturerName = remember {
        mutableStateOf("")
    }
    val isManufacturerListExpanded = remember {
        mutableStateOf(false)
    }

    val isManufacturerListOpen = remember {
        mutableStateOf(true)
    }
    ManufacturerSearchView(
        manufacturerText,
        manufacturerName,
        isManufacturerListExpanded,
        isManufacturerListOpen
    )
}

/**
 * Shared by all three reset paths: the row click, the field's press release and the clear icon.
 */
fun resetManufacturerSearch(
    manufacturerText: MutableState<String>,
    manufacturerName: MutableState<String>,
    manufacturerListExpanded: MutableState<Boolean>,
    manufacturerListOpen: MutableState<Boolean>
) {
    // Flips the flag instead of setting it. From false a reset expands the list, and from true it
    // collapses it, so repeated taps alternate.
    manufacturerListExpanded.value = !manufacturerListExpanded.value
    // Open is always forced to true, whatever the expanded flag becomes.
    manufacturerListOpen.value = true
    // Clearing the text also brings back the title label and the placeholder. The remembered
    // TextFieldValue is rebuilt, with the cursor at 0.
    manufacturerText.value = ""
    // Clearing the name means any next non-empty input differs from it, so typing will expand and
    // open the list again.
    manufacturerName.value = ""
}
