/*
 * Gives the screens many aliases for a small set of TextStyleValues styles, so changing a
 * TextStyleValues entry changes every alias built on it. All values are resolved once, when the
 * object is first used. Aliases such as bodyStyle point at the same TextStyle instance as body.
 */
package theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import de.elralia.android.R

/**
 * The text styles by the names the screens give them, each one of the styles of TextStyleValues.
 */
object AppTypography {

    val fontFamily: FontFamily = TextStyleValues.fontFamily
    /**
     * Each of these single-face families holds just one of the three faces that fontFamily
     * combines.
     */
    val fontFamilyRegular = FontFamily(Font(R.font.titilliumweb_regular, FontWeight.Normal))
    val fontFamilyBold = FontFamily(Font(R.font.elralia_mobile_bold, FontWeight.Bold))

    // Running text
    val body = TextStyleValues.subtitle5
    val bodyStyle = body
    val bodyText = body
    val bodyTextStyle = body
    val bodyRegular = body
    val defaultStyle = body
    val defaultTextStyle = body
    val textStyle = body
    val label = body
    val valueTextStyle = body
    val radioOption = body
    val simRepDeviceItem = body
    val dateTextStyle = body
    /**
     * balanceText and bodyBold differ from body in size or weight: balanceText is 16 sp bold and
     * bodyBold is 14 sp bold.
     */
    val balanceText = TextStyleValues.subtitle4
    val bodyBold = TextStyleValues.subtitle6

    // Small print
    val caption = TextStyleValues.caption
    val captionStyle = caption
    val infoStyle = caption
    val infoText = caption
    val infoTextStyle = caption
    val supportingTextStyle = caption
    val smallTextStyle = caption
    val runtimeTextStyle = caption
    val labelTextStyle = caption
    val placeholderTextStyle = caption
    /**
     * statusTextStyle is 12 sp bold, while the other small-print names are 12 sp regular.
     */
    val statusTextStyle = TextStyleValues.subtitle9
    val tariffInfo = caption

    // Headlines
    val headline = TextStyleValues.h6
    val headlineStyle = headline
    val headlineText = headline
    val headlineTextStyle = headline
    val headerStyle = TextStyleValues.h7
    val headerText = headerStyle
    val headerTitleStyle = headerStyle
    val titleStyle = TextStyleValues.h8
    val titleTextStyle = titleStyle
    val tariffHeadline = TextStyleValues.h5

    // Buttons and links
    val buttonTextStyle = TextStyleValues.button
    val buttonText = buttonTextStyle
    val buttonLabel = buttonTextStyle
    val chip = TextStyleValues.subtitle9
    val linkStyle = TextStyleValues.underlined
    val linkText = linkStyle
    val strikeStyle = TextStyleValues.strikeThrough
}
