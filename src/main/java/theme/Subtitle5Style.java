/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Subtitle5" from
 * TextStyleValues.getSubtitle5() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class Subtitle5Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Subtitle5", "", TextStyleValues.getSubtitle5());
   }
}
