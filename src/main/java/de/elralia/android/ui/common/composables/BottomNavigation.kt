/*
 * Renders the bottom tab bar in Compose and supplies the default tab list it is shown with.
 * BottomNavigationBar turns each NavigationItem into one tab, taking the icon, label colour and
 * font from its selected flag and adding a dot badge when badgeCount is above zero.
 * getNavigationItems builds a new five-tab list on every call, and navigationItems forwards to it.
 * The bar keeps no state: a tap goes out through onItemClick, and the highlight moves only when
 * the caller recomposes with changed selected flags. Both previews feed the default list with a
 * no-op handler.
 */
package de.elralia.android.ui.common.composables

import navigation.NavigationItem
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.BadgedBox
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import de.elralia.android.R
import theme.AppTypography
import theme.ThemeColors

/**
 * Stateless bar: which tab is highlighted comes only from each item's selected flag, and a click
 * is just passed to onItemClick, so the caller must rebuild the list to move the selection.
 */
@Composable
fun BottomNavigationBar(
    items: List<NavigationItem>,
    modifier: Modifier = Modifier,
    onItemClick: (NavigationItem) -> Unit
) {


    // The bar lays items out in list order.
    BottomNavigation(
        modifier = modifier ,
        backgroundColor = ThemeColors.getColorBottombar(),
        elevation = 4.dp
    ) {
        // One tab per list entry, built from that entry alone, so order and count follow the list;
        // an empty list gives a bar with no tabs, and equal items draw as separate tabs.
        items.forEach { item ->
            BottomNavigationItem(
                selected = item.selected,
                onClick = {

                    onItemClick(item)


                },
                icon = {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {



                        // The icon swaps with selection, so every item needs both drawables.
                        val iconRes = if (item.selected) item.selectedIcon else item.unselectedIcon

                        // Only use BadgedBox if there are items to show a badge for
                        if (item.badgeCount>0) {

                            // Read once per composition and captured by the draw lambda below.
                            val badgeOutlineColor = ThemeColors.getColorBottombarBadgeOutline()

                            // The badge is a plain dot; badgeCount only decides whether it appears
                            // and is never shown as a number.
                            BadgedBox(

                                badge = {
                                    Box(
                                        modifier = Modifier
                                            .padding(top = 2.dp)
                                            .widthIn(min = 10.dp)
                                            .height(10.dp),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // Drawn first, as the back layer: a circle of radius 4dp
                                        // (8dp / 2), centred in a 10dp canvas.
                                        Canvas(modifier = Modifier.size(10.dp)){
                                            // toPx uses the current density, so the radius is 4dp
                                            // in pixels: at density 2, 8.dp.toPx() is 16px and the
                                            // radius 8px. The 8dp circle leaves 1dp free on each
                                            // side of the 10dp canvas.
                                            drawCircle(
                                                color = badgeOutlineColor,
                                                radius = 8.dp.toPx()/2,
                                            )
                                        }
                                        // Drawn over the first circle with radius 3.5dp (7dp / 2),
                                        // leaving a 0.5dp ring in the outline colour. Both
                                        // canvases sit centred in the Box, so the circles share a
                                        // centre. Swapping the order would hide the gradient.
                                        Canvas(modifier = Modifier.size(8.dp)){
                                            // This canvas is 8dp, and the 7dp circle leaves 0.5dp
                                            // on each side of it. The gradient is read inside the
                                            // draw lambda on each draw, unlike the outline colour
                                            // read once above.
                                            drawCircle(
                                                brush = ThemeColors.horizontalGradientOne,
                                                radius = 7.dp.toPx()/2,
                                            )
                                        }
                                    }
                                }
                            ) {
                                // BadgedBox places the dot relative to this image, the same icon
                                // the no-badge branch draws on its own, so the icon is alike in
                                // both cases.
                                Image(
                                    painter = painterResource(id = iconRes),
                                    contentDescription = ""
                                )
                            }
                        } else {
                            // If no badge counts, just display the icon directly
                            Image(
                                painter = painterResource(id = iconRes),
                                contentDescription = ""
                            )
                        }

                        // Display label




                            var color=if (item.selected){
                                // Selected labels differ from unselected ones in both colour and
                                // weight.
                                ThemeColors.getColorBottombarTextSelected()
                            } else{
                                // The Text below gets this colour explicitly, so the bar's
                                // selected and unselected content colours, both dark, do not reach
                                // the label.
                                ThemeColors.getColorBottombarText()
                            }
                            // Bold and regular are separate families here, not weights; the Text
                            // sets no fontWeight, so the look comes from the family alone.
                            var textfront=if (item.selected){
                                AppTypography.fontFamilyBold
                            } else{
                                AppTypography.fontFamilyRegular
                            }
                            // At 10sp and limited to one line, long labels are cut rather than
                            // pushing the bar taller.
                            Text(
                                modifier = Modifier
                                    .padding(top = 2.dp)
                                ,
                                color = color,
                                text =item.label,

                                fontSize = 10.sp,

                                fontFamily =textfront,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                            )
                        }
                    }
                ,
                selectedContentColor = ThemeColors.dark,
                unselectedContentColor = ThemeColors.dark,
            )
        }
    }
}

/**
 * Same list as getNavigationItems, built fresh on each call.
 */
fun navigationItems(): List<NavigationItem> = getNavigationItems()

/**
 * Five fixed tabs, with Status selected at start. Only Postfach has a badgeCount above zero, so it
 * alone gets the dot. The per-item onClick lambdas are empty, and the bar calls onItemClick
 * instead.
 */
fun getNavigationItems(): List<NavigationItem> = arrayOf(
    NavigationItem(
        id = R.id.navigation_status,
        label = "Status",
        selectedIcon = R.drawable.ic_bottombar_settings_active,
        unselectedIcon = R.drawable.ic_bottombar_settings,
        selected=true,
        onClick={}
    ),
    NavigationItem(
        id = R.id.navigation_tariff,
        label = "Tarif",
        selectedIcon = R.drawable.ic_bot_active,
        unselectedIcon = R.drawable.ic_bot,
        selected=false,
        onClick={}
    ),
    NavigationItem(
        id = R.id.notificationsFragment,
        label = "Postfach",
        selectedIcon = R.drawable.ic_bottombar_email_active,
        unselectedIcon = R.drawable.ic_bottombar_email,
        badgeCount = 20,
        badgeColor= ThemeColors.kwkRed,
        selected=false,
        onClick={}
    ),
    NavigationItem(
        id = R.id.navigation_service,
        label = "Service",
        selectedIcon =R.drawable.ic_bottombar_service_active,
        unselectedIcon = R.drawable.ic_bot_services,
        selected=false,
        onClick={}
    ),
    NavigationItem(
        id = R.id.navigation_profile,
        label = "Konto",
        selectedIcon = R.drawable.ic_bottombar_profile_active,
        unselectedIcon = R.drawable.ic_bot_profile,
        selected=false,
        onClick={}
    ),


).toList()

/**
 * showSystemUi draws the bar inside a device frame with system bars, and getNavigationItems makes
 * Status highlighted and Postfach carry the dot.
 */
@Preview(showSystemUi = true)
@Composable
fun showBottomNavigationBar() {
    // The click handler is a no-op, so selection never changes in the preview.
    BottomNavigationBar(items = getNavigationItems(), Modifier,{})
}

/**
 * Builds its items through navigationItems, which yields the same five tabs, so this preview
 * differs from the first only in its frame and Surface.
 */
@Preview(showBackground = true)
@Composable
fun showBottomNavigationBarDark() {
    // The Surface supplies a background behind the bar.
    Surface() {
        // Modifier and the empty handler are passed by position as the second and third
        // parameters, so taps do nothing here as well.
        BottomNavigationBar(items = navigationItems(), Modifier, {})
    }
}
