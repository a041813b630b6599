/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Overline" from
 * TextStyleValues.getOverline() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class OverlineStyle {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Overline", "", TextStyleValues.getOverline());
   }
}
