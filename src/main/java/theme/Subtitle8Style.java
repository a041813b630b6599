/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Subtitle8" from
 * TextStyleValues.getSubtitle8() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class Subtitle8Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Subtitle8", "", TextStyleValues.getSubtitle8());
   }
}
