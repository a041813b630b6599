/*
 * Provides one Showkase colour entry, grouped under Material Design and listed by the name in the
 * second argument.
 */
package theme

import com.airbnb.android.showkase.models.ShowkaseBrowserColor

object Grey185Color {
   // Built once at class load; wraps the bottom bar dark color.
   private val color = ShowkaseBrowserColor("Material Design", "Grey_185 Color", "", ThemeColors.bottombarDark)

   fun getColor(): ShowkaseBrowserColor = color
}
