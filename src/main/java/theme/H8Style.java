/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "H8" from TextStyleValues.getH8()
 * at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class H8Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "H8", "", TextStyleValues.getH8());
   }
}
