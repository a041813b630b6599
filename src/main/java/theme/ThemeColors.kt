/*
 * Holds the app's fixed colours and two horizontal gradient brushes in one singleton, so callers
 * read them as members of ThemeColors. Screens that need a colour to change with the theme call
 * the composable getters instead. Each getter checks isSystemInDarkTheme() and returns one of the
 * object's own values, so the getters can only be called during composition. The private values
 * are reached only through those getters.
 */
package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The app's colours: callers name them as members of ThemeColors.
 */
object ThemeColors {

/**
 * Each start and end pair here feeds one of the brushes declared below. Changing either colour
 * also changes that gradient.
 */
val gradientOneStart = Color(0xFFFF7800)
val gradientOneEnd  = Color(0xFFFAA532)

val gradientTwoStart = Color(0xFFFABE3C)
val gradientTwoEnd   = Color(0xFFFAD732)

val brandPrimary = Color(0xff000000)
val accentLight = Color(0xFFEDEDED)
val surfaceLight = Color(0xFFF1F1F1)
val kwkRed = Color(0xFFFF6600)
val brandBlack = Color(0xFF000000)
val overviewCardLight = Color(0xFFEDEDED)
val darkText = Color(0xFFC3C3C3)
val neutralGray = Color(0xFF878787)

val rippleOverlay = Color(0x1AFFFFFF)
val bottombarDark = Color(0xFF1F1F1F)
val dark = Color(0xFF000000)
val light = Color(0xFFFFFFFF)
val transparent = Color.Transparent
/** The app's primary colour, as colorPrimary in the resources. */
val primaryRed = Color(0xFFE4002B)

/**
 * Used only as the light-theme result of getTariffOverviewCardItemBackground; the dark theme does
 * not use this tint.
 */
val tariffCardTint = Color(0x0FFA5A14)
val tariffSubentryTint = Color(0xFF888888)

@Composable
fun getTariffSubentryColor(): Color =
    if (isSystemInDarkTheme()) darkText else neutralGray

/**
 * In dark theme, copy keeps the RGB of light and replaces only its alpha with 0.1f, so the item
 * shows about 10% white over whatever lies beneath it.
 */
@Composable
fun getTariffOverviewCardItemBackground(): Color =
    if (isSystemInDarkTheme()) light.copy(alpha = 0.1f) else tariffCardTint

val pinkLight = Color(0xFFEB6F01)
val lightBlue = Color(0xFFE7992F)

/**
 * With no startX or endX given, the gradient runs from the left edge to the right edge of whatever
 * area it fills.
 */
val horizontalGradientOne = Brush.horizontalGradient(
    colors = listOf(gradientOneStart, gradientOneEnd)
)

val horizontalGradientTwo = Brush.horizontalGradient(
    colors = listOf(gradientTwoStart, gradientTwoEnd)
)

/**
 * Kept private, so code outside this object gets these colours only from the dark-theme branches
 * of the getters.
 */
private val textDefaultDark = Color(0xFFF1F1F1)
private val darkSurface     = Color(0xFF3F3F3F)

// Button-Farbe für SecondaryButton
private val secondaryButtonDark    = Color(0xFF121212)

/**
 * The check follows the system dark-mode setting. When that setting changes, a call made during
 * composition yields the other colour.
 */
@Composable
fun getColorBottombar(): Color =
    if (isSystemInDarkTheme())  bottombarDark else light

@Composable
fun getColorBottombarText(): Color =
    if (isSystemInDarkTheme()) darkText else dark

@Composable
fun getColorBottombarTextSelected(): Color =
    if (isSystemInDarkTheme()) light else dark

@Composable
fun getColorBottombarBadgeOutline(): Color =
    if (isSystemInDarkTheme()) bottombarDark else light

@Composable
fun getColorInboxHeadline(): Color =
    if (isSystemInDarkTheme()) light else bottombarDark

@Composable
fun getColorCardBackground(): Color =
    if (isSystemInDarkTheme()) darkSurface else light

@Composable
fun getColorRippleDefault(): Color =
    if (isSystemInDarkTheme()) light else dark

@Composable
fun getColorTextDefault(): Color =
    if (isSystemInDarkTheme()) textDefaultDark else dark

@Composable
fun getColorSimRepDeviceDefault(): Color =
    if (isSystemInDarkTheme()) light else dark

@Composable
fun getColorSimRepDevicePlaceholder(): Color =
    if (isSystemInDarkTheme()) light else neutralGray

@Composable
fun getSimRepHeadlineColor(): Color =
    if (isSystemInDarkTheme()) darkText else neutralGray

@Composable
fun getKWKColorRippleDefault(): Color =
    if (isSystemInDarkTheme()) darkSurface else dark

@Composable
fun getColorKWKStatusItemBackground(): Color =
    if (isSystemInDarkTheme()) dark else light

/**
 * The light branch reuses kwkRed rather than a separate chevron colour, so changing kwkRed also
 * recolours the chevron in light theme.
 */
@Composable
fun getColorKWKChevron(): Color =
    if (isSystemInDarkTheme()) chevronDark else kwkRed

@Composable
fun getKWKColorCardBackground(): Color =
    if (isSystemInDarkTheme()) darkSurface else surfaceLight

@Composable
fun getColorTariffOverviewBackground(): Color =
    if (isSystemInDarkTheme()) dark else light

@Composable
fun getColorTariffOverviewCardBackground(): Color =
    if (isSystemInDarkTheme()) darkSurface else overviewCardLight

@Composable
fun getSecondaryButtonColor(): Color =
    if (isSystemInDarkTheme()) secondaryButtonDark else light

/**
 * Declared after its use in getColorKWKChevron; the object's values are initialized when it
 * loads, before any composable runs, so the order is harmless.
 */
val chevronDark            = Color(0xFFFA5A14)

val blueAccent     = Color(0xFFFF12B959)
val extraBlue      = Color(0xFFFFD70000)
}
