package theme;

import design.ColorStyle;

public abstract class GradientPrimaryStartColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the gradient one start color.
      color = new ColorStyle("Material Design", "GradientPrimaryStart Color", "", ThemeColors.getGradientOneStart(), null);
   }
}
