/*
 * Builds every app text style from one three-face font family through the private style helper.
 * All styles therefore share the family and differ only in size, weight and, for two of them,
 * decoration. The sizes step down in sp: bold headlines from 40 to 12, regular subtitles from 20
 * to 10, and light ones from 18 to 12. The @JvmStatic marks let Java code read these instances as
 * static members.
 */
package theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import de.elralia.android.R

/**
 * The app's text styles, by the names the style catalogue (the Showkase holders beside this file)
 * lists them under: headlines h2..h10 and graphicH1 in the bold face, subtitles 1..15 in the
 * regular and light faces, and the button, caption, overline and decorated styles.
 */
object TextStyleValues {

    /**
     * Compose picks the face by the weight a style asks for: Normal picks the regular file, Light
     * the light one and Bold the bold one.
     */
    @JvmStatic
    val fontFamily = FontFamily(
        Font(R.font.titilliumweb_regular, FontWeight.Normal),
        Font(R.font.titilliumweb_light, FontWeight.Light),
        Font(R.font.elralia_mobile_bold, FontWeight.Bold)
    )

    /**
     * Weight defaults to Normal; for example, style(14.sp) is the regular face at 14 sp. Line
     * height and letter spacing are left unset.
     */
    private fun style(size: TextUnit, weight: FontWeight = FontWeight.Normal) =
        TextStyle(fontFamily = fontFamily, fontWeight = weight, fontSize = size)

    @JvmStatic val graphicH1 = style(40.sp, FontWeight.Bold)
    @JvmStatic val h2 = style(32.sp, FontWeight.Bold)
    @JvmStatic val h3 = style(28.sp, FontWeight.Bold)
    @JvmStatic val h4 = style(24.sp, FontWeight.Bold)
    @JvmStatic val h5 = style(22.sp, FontWeight.Bold)
    @JvmStatic val h6 = style(20.sp, FontWeight.Bold)
    @JvmStatic val h7 = style(18.sp, FontWeight.Bold)
    @JvmStatic val h8 = style(16.sp, FontWeight.Bold)
    @JvmStatic val h9 = style(14.sp, FontWeight.Bold)
    @JvmStatic val h10 = style(12.sp, FontWeight.Bold)

    @JvmStatic val subtitle1 = style(20.sp)
    @JvmStatic val subtitle2 = style(18.sp)
    @JvmStatic val subtitle3 = style(16.sp)
    @JvmStatic val subtitle4 = style(16.sp, FontWeight.Bold)
    @JvmStatic val subtitle5 = style(14.sp)
    @JvmStatic val subtitle6 = style(14.sp, FontWeight.Bold)
    @JvmStatic val subtitle7 = style(13.sp)
    @JvmStatic val subtitle8 = style(12.sp)
    @JvmStatic val subtitle9 = style(12.sp, FontWeight.Bold)
    @JvmStatic val subtitle10 = style(11.sp)
    @JvmStatic val subtitle11 = style(10.sp)
    @JvmStatic val subtitle12 = style(18.sp, FontWeight.Light)
    @JvmStatic val subtitle13 = style(16.sp, FontWeight.Light)
    @JvmStatic val subtitle14 = style(14.sp, FontWeight.Light)
    @JvmStatic val subtitle15 = style(12.sp, FontWeight.Light)

    @JvmStatic val button = style(14.sp, FontWeight.Bold)
    @JvmStatic val caption = style(12.sp)
    @JvmStatic val overline = style(10.sp)
    /**
     * Both copies start from subtitle5, so they must come after it: object properties initialize
     * in order, and an earlier reference would still see null.
     */
    @JvmStatic val strikeThrough = subtitle5.copy(textDecoration = TextDecoration.LineThrough)
    @JvmStatic val underlined = subtitle5.copy(textDecoration = TextDecoration.Underline)

    // The names the composables use.
    val regular = subtitle5
    val small = subtitle8
    val bodyStyle = subtitle5
    val captionStyle = caption
    val messageTextStyle = subtitle5
}
