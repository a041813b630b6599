package theme;

import design.ColorStyle;

public abstract class PrimaryColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the primary red color.
      color = new ColorStyle("Material Design", "Primary Color", "", ThemeColors.getPrimaryRed(), null);
   }
}
