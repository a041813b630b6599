/*
 * Renders one eSIM status row of the profile screen: a label beside a status text that may end in
 * a tappable info icon. The composable derives the title, subtitle and action text from the
 * provision status in item.input and the eSIM status. The three helper functions at the bottom map
 * those two values to wording keys, resolved through WordingManager. The subtitle and action are
 * later handed to openSupportScreen when the icon is tapped. Colors start from defaults and change
 * only for one status combination.
 */
package de.elralia.android.ui.fragment.profile.sim

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import de.elralia.android.model.apimodel.EsimProvisionStatus
import de.elralia.android.model.apimodel.EsimStatus
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.WordingManager
import dto.ProfileTextRowItemDto
import theme.AppTypography
import theme.ThemeColors

/**
 * displays status of esim
 */

@Composable
fun ElraliaEsimInfoLayout(item: ProfileTextRowItemDto, esimStatus: String?) {
    val context = LocalContext.current

    // Default colors: the theme's normal text color and red for the icon.
    var textColor = ThemeColors.getColorTextDefault()
    var iconColor = ThemeColors.kwkRed
    // All three texts come from the same pair of values, and in every helper a Preactive eSIM
    // status overrides whatever item.input holds.
    val title = getTitleText(item.input, context, esimStatus)
    val subtitle = getSubtitleText(item.input, context, esimStatus)
    val action = getActionText(item.input, context, esimStatus)

    // Only a ReadyForDownload profile on an Active eSIM switches both colors to the blue accent.
    // With ReadyForDownload and Preactive, the defaults stay.
    if(item.input == EsimProvisionStatus.ReadyForDownload.value && esimStatus == EsimStatus.Active.value){
        textColor = ThemeColors.blueAccent
        iconColor = ThemeColors.blueAccent
    }
    if (subtitle != null) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
            // The label takes 40% of the row width, and the status text fills the rest.
            Text(
                text = item.label, modifier = Modifier
                    .fillMaxWidth(0.4f)
                    .align(Alignment.CenterVertically)
                    .padding(end = 16.dp), color = ThemeColors.getColorTextDefault(),
                style = AppTypography.textStyle
            )
            // The user type is read once per composition and compared against the literal "PUC"
            // below.
            val agreement = UserDataManager.getInstance().getUserType(context)
            // active PUC eSIMs that are still being provisioned show the title without the info icon
            if (esimStatus == EsimStatus.Active.value && agreement == "PUC" && (item.input == EsimProvisionStatus.InProgress.value || item.input == EsimProvisionStatus.DownloadInProgress.value)) {
                Text(
                    text = title,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = textColor,
                    style = AppTypography.textStyle,
                )
            } else {
                // The title is followed by an inline placeholder whose id must equal the key of
                // the inlineContent map, or no icon is drawn; "[icon]" is the alternate text for
                // that slot.
                Text(
                    text = AnnotatedString.Builder().apply {
                        append(title)
                        appendInlineContent("inlineContent", "[icon]")
                    }.toAnnotatedString(), inlineContent = mapOf(
                        "inlineContent" to InlineTextContent(
                            placeholder = Placeholder(
                                16.sp,
                                16.sp,
                                PlaceholderVerticalAlign.Bottom
                            ),
                            children = {
                                if (action != null) {
                                    // The icon is composed only when an action text exists. The
                                    // 16sp placeholder is reserved either way, so a row without an
                                    // action still keeps the gap after the title. Tapping forwards
                                    // the subtitle and action to openSupportScreen.
                                    Icon(
                                        painter = painterResource(id = R.drawable.ic_info),
                                        contentDescription = WordingManager.getInstance().lookup(context.getString(R.string.accessibility_info_button)),
                                        modifier = Modifier
                                            .align(Alignment.CenterVertically)
                                            .padding(start = 4.dp, top = 2.dp)
                                            .clickable { openSupportScreen(context, subtitle, action) },
                                        tint = iconColor
                                    )
                                }

                            }
                        )
                    ),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    color = textColor,
                    style = AppTypography.textStyle,
                )
            }
        }
    }
}

/**
 * Design-time preview of a ReadyForDownload row with hasInfo set.
 */
@Preview
@Composable
fun ElraliaEsimInfoLayoutPreview() {
    ElraliaEsimInfoLayout(
        item = ProfileTextRowItemDto(
            label = "label",
            input = EsimProvisionStatus.ReadyForDownload.value,
            hasInfo = true
        ), ""
    )
}

/**
 * Returns the action text behind the info icon. A Preactive eSIM status always yields the
 * download-in-progress wording. Otherwise InProgress and DownloadInProgress also give that
 * wording, ReadyForDownload gives the download-error wording, and any other input gives null,
 * which suppresses the icon.
 */
fun getActionText(input: String?, context: Context, esimStatus: String? = null): String? {
    if (esimStatus == EsimStatus.Preactive.value) {
        return WordingManager.getInstance().lookup(context.getString(R.string.esimProfileDownloadInProgress))
    }
    return if (input == EsimProvisionStatus.DownloadInProgress.value || input == EsimProvisionStatus.InProgress.value) {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfileDownloadInProgress))
    } else if (input == EsimProvisionStatus.ReadyForDownload.value) {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfileDownloadError))
    } else null
}

/**
 * This never returns null, because unknown inputs fall back to the download-error text.
 * ElraliaEsimInfoLayout therefore always renders the row.
 */
fun getSubtitleText(input: String?, context: Context, esimStatus: String?): String {
    // A Preactive eSIM status wins regardless of input and yields the preactive text.
    if (esimStatus == EsimStatus.Preactive.value) {
        return WordingManager.getInstance().lookup(context.getString(R.string.esimProfilePreactiveText))
    }
    // In-progress states reuse the preactive text; ReadyForDownload maps to the ready text; every
    // other input, null included, falls back to the download-error text.
    return if (input == EsimProvisionStatus.DownloadInProgress.value || input == EsimProvisionStatus.InProgress.value) {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfilePreactiveText))
    } else if (input == EsimProvisionStatus.ReadyForDownload.value) {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfileReady))
    } else {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfileDownloadErrorText))
    }
}

/**
 * Follows getSubtitleText branch for branch with the same wording keys, so for any input and
 * status the title equals the subtitle. For example, input ReadyForDownload with status Active
 * gives the ready text for both.
 */
fun getTitleText(input: String?, context: Context, esimStatus: String?): String {
    if (esimStatus == EsimStatus.Preactive.value) {
        return WordingManager.getInstance().lookup(context.getString(R.string.esimProfilePreactiveText))
    }
    return if (input == EsimProvisionStatus.DownloadInProgress.value || input == EsimProvisionStatus.InProgress.value) {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfilePreactiveText))
    } else if (input == EsimProvisionStatus.ReadyForDownload.value) {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfileReady))
    } else {
        WordingManager.getInstance().lookup(context.getString(R.string.esimProfileDownloadErrorText))
    }
}
