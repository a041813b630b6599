package theme;

import design.ColorStyle;

public abstract class GradientPrimaryHoverEndColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the light blue color.
      color = new ColorStyle("Material Design", "gradientPrimaryHoverEnd", "", ThemeColors.getLightBlue(), null);
   }
}
