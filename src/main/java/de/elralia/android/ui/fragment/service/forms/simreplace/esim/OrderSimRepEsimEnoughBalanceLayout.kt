/*
 * Renders an information screen with Jetpack Compose: an uppercase headline, three rows that each
 * pair an icon with a bold heading and body text, and a continue button at the bottom. Each
 * visible string is found in two steps: a resource string is read and then passed to
 * WordingManager.lookup. The first row ends in an inline info icon that opens a support screen
 * with a title and text looked up during composition. The continue button is a classic Android
 * view hosted through AndroidView, and its click calls the callback the caller passes in.
 */
package de.elralia.android.ui.fragment.service.forms.simreplace.esim

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import de.elralia.android.R
import de.elralia.android.model.singleton.WordingManager
import de.elralia.android.ui.fragment.profile.sim.openSupportScreen
import de.elralia.android.ui.view.text.CustomTextButton
import theme.AppTypography
import theme.ThemeColors

/**
 * The caller's modifier is applied to the outer Column and also to each of the three rows, so
 * padding or sizing passed in shows up at both levels.
 */
@Composable
fun OrderSimRepEsimEnoughBalanceLayout(
    modifier: Modifier,
    onContinueButtonClick: () -> Unit,
     ) {
    // The context is needed to read string resources and drawables, to build the classic button
    // view, and to open the support screen.
    val context = LocalContext.current
    val wordingManager = WordingManager.getInstance()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {

        // uppercase() is applied after the lookup, so the headline shows in capitals whatever case
        // the wording has.
        Text(
            text = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_headline)).uppercase(),
            color = ThemeColors.neutralGray,
            style = AppTypography.headline
        )

        /* 1.row */
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // align(CenterVertically) overrides the row's Top alignment for this child only, so
            // the icon sits centred against the text column beside it.
            Image(
                painter = painterResource(id = R.drawable.ic_handy_rot),
                contentDescription = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_handy_desc)),
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            Column (
                modifier = Modifier.align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_1_head)),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.bodyBold
                )
                // The support title and text are looked up here during composition and captured by
                // the click lambda below, so the click itself does no lookup.
                val supportTitle = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_1_title))
                val supportText = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_1_text))
                // The visible sentence comes from its own key, so it can differ from the support
                // title and text that the icon opens.
                buildAnnotatedString {
                    append(wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_1_text_link)))

                    // The id "inlineContent" must match the key in the inlineContent map below, or
                    // the icon is not drawn; "[icon]" is the alternate text that stands for that
                    // slot in the string.
                    appendInlineContent("inlineContent", "[icon]")
                }.also { annotatedString ->
                    Text(
                        text = annotatedString,
                        color = ThemeColors.getColorTextDefault(),
                        style = AppTypography.bodyRegular,
                        inlineContent = mapOf(
                            "inlineContent" to InlineTextContent(
                                Placeholder(
                                    width = 16.sp,
                                    height = 16.sp,
                                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                                )
                            ) {
                                // The icon is drawn inside a 16 by 16 sp placeholder, and its
                                // start and top padding are taken from that space. Only the icon
                                // reacts to clicks, not the text around it.
                                Icon(
                                    painter = painterResource(id = R.drawable.info_i),
                                    contentDescription = wordingManager.lookup(context.getString(R.string.desc_info)),
                                    tint = ThemeColors.kwkRed,
                                    modifier = Modifier
                                        .padding(start = 4.dp, top = 2.dp)
                                        .clickable {
                                            // The support title and text captured earlier are
                                            // handed on here, together with the context.
                                            openSupportScreen(context, supportTitle, supportText)
                                        }
                                )
                            }
                        )
                    )
                }
            }
        }

        /* 2.row */
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The SIM row follows the same pattern as the first row, but both of its texts are
            // plain Text composables with no clickable part.
            Image(
                painter = painterResource(id = R.drawable.ic_sim_rot),
                contentDescription = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_sim_desc)),
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            Column(
                modifier = Modifier.align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_2_head)),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.bodyBold
                )
                Text(
                    text = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_2_text)),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.bodyRegular
                )
            }
        }

        /* 3.row */
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The third row also repeats the icon-and-text layout, with the loader drawable as its
            // icon.
            Image(
                painter = painterResource(id = R.drawable.ic_loader),
                contentDescription = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_loader_desc)),
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            Column(
                modifier = Modifier.align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_3_head)),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.bodyBold
                )
                Text(
                    text = wordingManager.lookup(context.getString(R.string.order_sim_rep_enough_balance_info_3_text)),
                    color = ThemeColors.getColorTextDefault(),
                    style = AppTypography.bodyRegular
                )
            }
        }

        /* continue button */
        val button = CustomTextButton(context).apply {
            // Context.getDrawable(int) resolves the drawable against the current theme, so the red
            // button background follows that theme.
            setBackground(context.getDrawable(R.drawable.bg_red_button))
            setTextAppearance(R.style.BodyBold_Inverse)
            // The " >" suffix is added in code after the lookup, so the wording entry only holds
            // the label itself.
            setArrowText("${wordingManager.lookup(context.getString(R.string.order_esim_continue))} >")

            // The listener only forwards the click to the caller's callback. Any navigation or
            // ordering logic happens outside this layout.
            setOnClickListener {
                onContinueButtonClick()
            }
        }
        // AndroidView runs its factory only when it first creates the view, so the button on
        // screen is the instance built in that first composition. Because no update block is
        // given, later compositions do not change its label or listener.
        AndroidView(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 24.dp, bottom = 32.dp),
            factory = {
                button
            }
        )

    }
}



/**
 * The preview renders the layout with an empty Modifier and a callback that does nothing, so
 * tapping continue in the preview has no effect.
 */
@Preview
@Composable
fun OrderSimRepEsimEnoughBalanceLayoutPreview() {
    // The arguments are positional: the modifier comes first, then the continue callback.
    OrderSimRepEsimEnoughBalanceLayout(
        Modifier,
        {}
    )
}
