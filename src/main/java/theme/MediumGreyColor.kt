/*
 * Lists one colour in the catalogue under the lower-case name in the second argument, which has no
 * suffix.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object MediumGreyColor {
   // Built once at class load from the tariff subentry tint.
   private val color = ShowkaseBrowserColor("Material Design", "mediumGrey", "", ThemeColors.tariffSubentryTint)

   fun getColor(): ShowkaseBrowserColor = color
}
