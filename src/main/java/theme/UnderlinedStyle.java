/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Underlined" from
 * TextStyleValues.getUnderlined() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class UnderlinedStyle {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Underlined", "", TextStyleValues.getUnderlined());
   }
}
