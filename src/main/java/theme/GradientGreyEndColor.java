package theme;

import design.ColorStyle;

public abstract class GradientGreyEndColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the surface light color.
      color = new ColorStyle("Material Design", "GradientGreyEnd Color", "", ThemeColors.getSurfaceLight(), null);
   }
}
