/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Subtitle6" from
 * TextStyleValues.getSubtitle6() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class Subtitle6Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Subtitle6", "", TextStyleValues.getSubtitle6());
   }
}
