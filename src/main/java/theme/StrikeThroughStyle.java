/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "StrikeThrough" from
 * TextStyleValues.getStrikeThrough() at class initialisation; getStyle always returns that
 * instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class StrikeThroughStyle {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "StrikeThrough", "", TextStyleValues.getStrikeThrough());
   }
}
