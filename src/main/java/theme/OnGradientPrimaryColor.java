package theme;

import design.ColorStyle;

public abstract class OnGradientPrimaryColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the brand primary color.
      color = new ColorStyle("Material Design", "OnGradientPrimary Color", "", ThemeColors.getBrandPrimary(), null);
   }
}
