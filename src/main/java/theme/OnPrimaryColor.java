package theme;

import design.ColorStyle;

public abstract class OnPrimaryColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the brand black color.
      color = new ColorStyle("Material Design", "OnPrimary Color", "", ThemeColors.getBrandBlack(), null);
   }
}
