/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "H7" from TextStyleValues.getH7()
 * at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class H7Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "H7", "", TextStyleValues.getH7());
   }
}
