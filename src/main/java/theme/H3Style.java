/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "H3" from TextStyleValues.getH3()
 * at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class H3Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "H3", "", TextStyleValues.getH3());
   }
}
