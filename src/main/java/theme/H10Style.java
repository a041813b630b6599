/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "H10" from
 * TextStyleValues.getH10() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class H10Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "H10", "", TextStyleValues.getH10());
   }
}
