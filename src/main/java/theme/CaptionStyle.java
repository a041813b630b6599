/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "Caption" from
 * TextStyleValues.getCaption() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class CaptionStyle {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "Caption", "", TextStyleValues.getCaption());
   }
}
