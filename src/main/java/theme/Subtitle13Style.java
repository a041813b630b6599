/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Subtitle13" from
 * TextStyleValues.getSubtitle13() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class Subtitle13Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Subtitle13", "", TextStyleValues.getSubtitle13());
   }
}
