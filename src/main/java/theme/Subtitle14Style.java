/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Subtitle14" from
 * TextStyleValues.getSubtitle14() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class Subtitle14Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Subtitle14", "", TextStyleValues.getSubtitle14());
   }
}
