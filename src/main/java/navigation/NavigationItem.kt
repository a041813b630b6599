package navigation

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.compose.ui.graphics.Color

/**
 * One tab of the bottom navigation bar: its id, label, the icons for the selected and unselected
 * state, an optional badge (shown when badgeCount is above zero) and what a click does.
 */
data class NavigationItem(
    @IdRes val id: Int,
    val label: String,
    @DrawableRes val selectedIcon: Int,
    @DrawableRes val unselectedIcon: Int,
    val badgeCount: Int = 0,
    val badgeColor: Color = Color.Unspecified,
    val selected: Boolean = false,
    val onClick: () -> Unit = {}
)
