/*
 * Builds one ShowkaseBrowserTypography labelled "TextStyles" and "GraphicH1" from
 * TextStyleValues.getGraphicH1() at class initialisation; getStyle always returns that instance.
 */
package theme;

import com.airbnb.android.showkase.models.ShowkaseBrowserTypography;

public abstract class GraphicH1Style {
   public static final ShowkaseBrowserTypography style;

   public static final ShowkaseBrowserTypography getStyle() {
      return style;
   }

   static {
      style = new ShowkaseBrowserTypography("TextStyles", "GraphicH1", "", TextStyleValues.getGraphicH1());
   }
}
