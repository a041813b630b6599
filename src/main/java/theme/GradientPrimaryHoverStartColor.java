package theme;

import design.ColorStyle;

public abstract class GradientPrimaryHoverStartColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the pink light color.
      color = new ColorStyle("Material Design", "gradientPrimaryHoverStart", "", ThemeColors.getPinkLight(), null);
   }
}
