/*
 * Draws a single 48dp device search bar whose state lives entirely in four MutableState holders
 * owned by the caller, so every change made here is visible to the caller. Typing writes the text
 * into deviceText and, unless it equals the chosen device's name, forces the expanded and open
 * flags to true. A tap on the bar, a tap on the arrow icon or a released press inside the text
 * field all end in resetDeviceSearch. That function flips the expanded flag, sets the open flag
 * and clears both the text and the chosen device. The SIM-type images and the divider are derived
 * from the same holders on each recomposition.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.devicecheck

import androidx.compose.foundation.Image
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import dto.SimRepDeviceItemDto
import theme.AppTypography
import theme.ThemeColors

/**
 * The caller must keep the four holders alive across recompositions, for example with remember,
 * because this composable reads and writes them but never creates them.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun DeviceSearchView(
    deviceText: MutableState<String>,
    isDeviceListExpanded: MutableState<Boolean>,
    chosenDevice: MutableState<SimRepDeviceItemDto?>,
    isDeviceListOpen: MutableState<Boolean>,
) {
    val context = LocalContext.current

    // Keyed on the text, so a new TextFieldValue with the cursor at the end is built only when
    // deviceText changes. For example, "Pix" gives TextRange(3), and after a reset "" gives
    // TextRange(0).
    val textFieldValue = remember(deviceText.value) {
        TextFieldValue(
            text = deviceText.value,
            selection = TextRange(deviceText.value.length)
        )
    }

    // Any click on the bar resets the search in the same way as the arrow icon.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clickable {
                onDeviceSearchClicked(isDeviceListExpanded, isDeviceListOpen, deviceText, chosenDevice)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(start = 16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                // This label above the field appears only while the text is empty, alongside the
                // placeholder drawn inside the decoration box.
                if (deviceText.value.isEmpty()) {
                    Text(
                        text = WordingManager.getInstance().getText(context.getString(R.string.wording_search_device_search_bar_search)),
                        color = ThemeColors.getColorTextDefault(),
                        style = AppTypography.labelTextStyle,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

                // The same source is handed to BasicTextField below, so the field's press
                // interactions reach this collector. Because remember keeps the instance stable,
                // the LaunchedEffect keyed on it starts once and keeps collecting for as long as
                // this part stays composed.
                val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
                // A released press on the text field resets the search.
                LaunchedEffect(interactionSource) {
                    interactionSource.interactions.collect { interaction ->
                        if (interaction is PressInteraction.Release) {
                            onDeviceSearchClicked(isDeviceListExpanded, isDeviceListOpen, deviceText, chosenDevice)
                        }
                    }
                }

                BasicTextField(
                    value = textFieldValue,
                    onValueChange = {
                        if (chosenDevice.value?.name != it.text) {
                            // The flags are only raised, never lowered, here. With a chosen device
                            // named "Phone X", typing "Phone" sets both flags to true. With no
                            // chosen device, the left side is null and never equals the new text,
                            // so every edit opens the list.
                            if (!isDeviceListExpanded.value) {
                                isDeviceListExpanded.value = true
                            }
                            if (!isDeviceListOpen.value) {
                                isDeviceListOpen.value = true
                            }
                        }
                        deviceText.value = it.text
                    },
                    // Presses on the field are handled by the press collector above.
                    modifier = Modifier,
                    textStyle = TextStyle(
                        fontSize = 16.sp,
                        color = ThemeColors.getColorSimRepDeviceDefault(),
                        fontFamily = AppTypography.fontFamily
                    ),
                    interactionSource = interactionSource,
                    decorationBox = @Composable { innerTextField ->
                        TextFieldDefaults.TextFieldDecorationBox(
                            value = textFieldValue.text,
                            innerTextField = innerTextField,
                            enabled = true,
                            singleLine = true,
                            visualTransformation = VisualTransformation.None,
                            interactionSource = remember { MutableInteractionSource() },
                            isError = false,
                            label = null,
                            placeholder = {
                                Text(
                                    text = WordingManager.getInstance().getText(context.getString(R.string.wording_search_device_search_bar_placeholder)),
                                    color = ThemeColors.getColorSimRepDevicePlaceholder(),
                                    style = AppTypography.placeholderTextStyle
                                )
                            },
                            contentPadding = TextFieldDefaults.textFieldWithoutLabelPadding(
                                start = 0.dp, top = 0.dp, bottom = 0.dp
                            )
                        )
                    }
                )
            }
            // This holds the SIM-type images for the chosen device and stays empty while none is
            // chosen.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterVertically),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // run makes the device's supportClassicSim and supportEsim flags readable
                // directly. A device with both set shows both images, each padded 8dp from the one
                // before.
                chosenDevice.value?.run {
                    if (supportClassicSim) {
                        Image(
                            painter = painterResource(R.drawable.support_nanosim),
                            contentDescription = WordingManager.getInstance().getText(context.getString(R.string.wording_accessibility_device_choice_sim)),
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .align(Alignment.CenterVertically)
                        )
                    }
                    if (supportEsim) {
                        Image(
                            painter = painterResource(R.drawable.support_esim),
                            contentDescription = WordingManager.getInstance().getText(context.getString(R.string.wording_accessibility_device_choice_esim)),
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .align(Alignment.CenterVertically)
                        )
                    }
                }
            }
            // The icon's own clickable triggers the same reset, so tapping the arrow toggles the
            // expanded flag and clears the current choice.
            Icon(
                painter = painterResource(id = R.drawable.keyboard_arrow_down),
                contentDescription = WordingManager.getInstance().getText(context.getString(R.string.wording_accessibility_device_choice_clear_search)),
                tint = ThemeColors.getColorSimRepDeviceDefault(),
                modifier = Modifier
                    .padding(start = 16.dp, end = 16.dp)
                    .align(Alignment.CenterVertically)
                    .clickable {
                        onDeviceSearchClicked(isDeviceListExpanded, isDeviceListOpen, deviceText, chosenDevice)
                    }
            )
        }
        // The divider tracks only the expanded flag, not the open flag.
        if (isDeviceListExpanded.value)
            Divider(color = ThemeColors.neutralGray, thickness = 1.dp)
    }
}

/**
 * This is the single entry point shared by the bar click, the text field press and the arrow
 * click, so any change to tap behaviour belongs here.
 */
private fun onDeviceSearchClicked(
    isDeviceListExpanded: MutableState<Boolean>,
    isDeviceListOpen: MutableState<Boolean>,
    deviceText: MutableState<String>,
    chosenDevice: MutableState<SimRepDeviceItemDto?>,
) {
    resetDeviceSearch(isDeviceListExpanded, isDeviceListOpen, deviceText, chosenDevice)
}

private fun resetDeviceSearch(
    isDeviceListExpanded: MutableState<Boolean>,
    isDeviceListOpen: MutableState<Boolean>,
    deviceText: MutableState<String>,
    chosenDevice: MutableState<SimRepDeviceItemDto?>,
) {
    // This is a toggle, not a fixed value. With expanded true a tap makes it false, and the next
    // tap makes it true again, while the open flag is set to true either way.
    isDeviceListExpanded.value = !isDeviceListExpanded.value
    isDeviceListOpen.value = true
    // Clearing the text changes the remember key above, which rebuilds the field value as empty.
    // onValueChange does not run for this assignment, so only the flags set here apply.
    deviceText.value = ""
    // The choice is cleared together with the text, so after a reset the SIM images disappear and
    // no old name remains to compare against.
    chosenDevice.value = null
}

@Preview
@Composable
fun OrderSimRepDeviceCheckDeviceSearchViewPreview() {
    // The preview starts with empty text, an expanded and open list and no chosen device. It
    // therefore renders the hint label and the divider but no SIM images.
    val deviceText = remember { mutableStateOf("") }
    val isDeviceListExpanded = remember { mutableStateOf(true) }
    val chosenDevice = remember { mutableStateOf<SimRepDeviceItemDto?>(null) }
    val isDeviceListOpen = remember { mutableStateOf(true) }
    DeviceSearchView(deviceText, isDeviceListExpanded, chosenDevice, isDeviceListOpen)
}
