/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "H2" from TextStyleValues.getH2()
 * at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class H2Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "H2", "", TextStyleValues.getH2());
   }
}
