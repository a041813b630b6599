package theme;

import design.ColorStyle;

public abstract class GradientGreyStartColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the accent light color.
      color = new ColorStyle("Material Design", "GradientGreyStart Color", "", ThemeColors.getAccentLight(), null);
   }
}
