/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Button" from
 * TextStyleValues.getButton() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class ButtonStyle {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Button", "", TextStyleValues.getButton());
   }
}
