/*
 * Renders the top block of a tariff summary: a headline picked by user type, a tappable
 * tariff-name row that opens tariff details, booking info, and an optional contract-summary text
 * with two tappable regions. Taps on those regions go to TariffSummaryListener. The contract link
 * hands over a shared visibility state, and when the listener sets it to 0, a progress indicator
 * is drawn over the block. openTariffDetails fills the navigation Bundle, records a tracking event
 * for plain tariffs and opens TariffDetailFragment.
 */
package de.elralia.android.ui.common.composables.tariff

import android.content.Context
import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import de.elralia.android.model.singleton.NavigationManager
import de.elralia.android.model.singleton.UserDataManager
import de.elralia.android.model.singleton.TrackingManager
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.dashboard.TariffDetailFragment
import app.image.TariffHelper
import listener.TariffSummaryListener
import markup.linkAnnotatedString
import tariff.TariffBasicInfo
import theme.AppTypography
import theme.ThemeColors

/**
 * All parameters are optional. With a null tariffInfo the name row shows empty text and tapping it
 * does nothing. With a null listener the contract-summary links ignore taps.
 */
@Composable
fun TariffTopSection(
    modifier: Modifier = Modifier,
    tariffInfo: TariffBasicInfo? = null,
    listener: TariffSummaryListener? = null
) {

    val context = LocalContext.current
    // 8 = hidden, 0 = visible; handed to the listener so it can show the loading indicator
    val loadingVisibility = remember { mutableStateOf(8) }
    var sumColor by remember { mutableStateOf(1f) }

    // Only the user type "PUC" gets the mobile-contract wording; every other value falls back to
    // the actual-tariff wording.
    val headline = if (UserDataManager.getInstance().getUserType(context) == "PUC") {
        WordingManager.getInstance().getText(context.getString(R.string.mobile_contract))
    } else {
        WordingManager.getInstance().getText(context.getString(R.string.actual_tariff))
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = headline.uppercase(),
                color = ThemeColors.neutralGray,
                style = AppTypography.headline
            )
            // The null indication turns off the ripple, and the remembered interaction source
            // keeps one instance across recompositions.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        tariffInfo?.let { openTariffDetails(context, it) }
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // With a headline present, it is shown first and the subline follows in red,
                // taking the remaining width. Without a headline, only the subline is shown in the
                // default colour, again with weight 1f.
                tariffInfo?.headline?.let {
                    Text(
                        it.uppercase(),
                        color = ThemeColors.getColorTextDefault(),
                        style = AppTypography.caption
                    )
                    Text(
                        tariffInfo?.subline?.uppercase() ?: "",
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 6.dp),
                        color = ThemeColors.kwkRed,
                        style = AppTypography.caption
                    )
                } ?: Text(
                    tariffInfo?.subline?.uppercase() ?: "",
                    modifier = Modifier.weight(1f),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.caption
                )

                // The arrow ends up at the row's right edge because the text before it has weight
                // 1f and takes all the free space.
                Image(painter = painterResource(id = R.drawable.ic_angle_right), "")

            }

            Text(
                tariffInfo?.bookingInfo ?: "",
                modifier = Modifier.padding(top = 4.dp),
                color = ThemeColors.neutralGray,
                style = AppTypography.body
            )

            // An empty summary text skips the whole contract-summary block, including both links.
            val title = TariffHelper.getContractSummaryText(context)

            if (title.isNotEmpty()) {
                val userType = UserDataManager.getInstance().getUserType(context)
                val operatorText = WordingManager.getInstance().getText(context.getString(R.string.contract_summary))
                // The link is built from the user's msisdn and only serves as the anchor target.
                // Clicks are told apart by annotation tag, not by this URL.
                val operatorLink = "fakelink://${UserDataManager.getInstance().getMsisdn(context)}" +
                        " msisdn//contract-summary/document"
                val operatorLinkHtml = "<a href=\"$operatorLink\">$operatorText</a>"
                // This marker character is appended to the title so it can carry its own
                // annotation, separate from the operator text.
                val infoIdentifier = "\u24D8"
                // The info path follows the same "PUC" rule as the headline; every other user type
                // gets the pua variant.
                val infoPath = if (userType == "PUC") {
                    "de-cs-on-demand-puc"
                } else {
                    "de-cs-on-demand-pua"
                }

                val annotatedString = linkAnnotatedString(
                    "$title$infoIdentifier",
                    mapOf(
                        operatorText to operatorLinkHtml,
                        infoIdentifier to infoPath
                    )
                )
                ClickableText(
                    text = annotatedString,
                    modifier = Modifier.padding(top = 4.dp),
                    style = TextStyle(
                        color = ThemeColors.neutralGray,
                        fontSize = 12.sp,
                        fontFamily = AppTypography.fontFamily,
                        lineHeight = 18.sp
                    ),
                    onClick = { offset ->
                        annotatedString.getStringAnnotations(offset, offset).firstOrNull()?.let { link ->
                            if (link.tag.equals(operatorText) && listener != null) {
                                // The state object itself is passed in, so when the listener
                                // writes to it later, this Box recomposes and shows or hides the
                                // indicator.
                                listener.loadCurrentContract(loadingVisibility)
                            }
                            if (link.tag.equals(infoIdentifier) && listener != null) {
                                // For the marker annotation, link.item holds the infoPath string
                                // mapped to infoIdentifier above.
                                listener.showDialogFromUrl(link.item)
                            }
                        }
                    }
                )
            }
        }

        // The indicator is centred over the whole Box and is 16dp high.
        if (loadingVisibility.value == 0) {
            sumColor = 0.3f
            CircularProgressIndicator(
                modifier = Modifier
                    .height(16.dp)
                    .align(Alignment.Center),
                color = colorResource(id = R.color.orange)
            )
        } else {
            sumColor = 1f
        }
    }
}

/**
 * TARIFF_ID is set in every case. TYPE depends on the type string: "tariff" gets 61 plus tracking
 * and own-tariff flags, "tariff_option" gets 63, and any other value gets 68.
 */
fun openTariffDetails(context: Context, tariffInfoVM: TariffBasicInfo) {
    val args = Bundle()
    args.putString("TARIFF_ID", tariffInfoVM.id)

    if (tariffInfoVM.type == "tariff") {

        val data = HashMap<String, String>()
        // The tracked tariff name is the headline and subline joined with one space.
        data["o.TariffName"] = "${tariffInfoVM.headline} ${tariffInfoVM.subline}"
        TrackingManager.getInstance(context).trackScreenWithData(
            "tariff:details", "content", data
        )
        args.putBoolean("ARGS_SHOW_OWN_TARIF", true)
        args.putBoolean("IS_OWN_TARIFF", true)
        // The renewable flag is copied only for the "tariff" type. The other branches leave
        // ARGS_HAS_RENEWABLE_TARIFFS unset.
        args.putBoolean("ARGS_HAS_RENEWABLE_TARIFFS", tariffInfoVM.renewable)
        args.putInt("TYPE", 61)

    } else if (tariffInfoVM.type == "tariff_option") {
        args.putInt("TYPE", 63)
    } else {
        args.putInt("TYPE", 68)
    }

    if (args.getInt("TYPE", -1) != -1) {
        // The fragment class and the filled Bundle go to NavigationManager together with -1 as the
        // last argument.
        NavigationManager.openFragment(context, TariffDetailFragment::class.java, args, -1)
    }
}
