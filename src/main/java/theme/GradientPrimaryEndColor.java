package theme;

import design.ColorStyle;

public abstract class GradientPrimaryEndColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the gradient one end color.
      color = new ColorStyle("Material Design", "GradientPrimaryEnd Color", "", ThemeColors.getGradientOneEnd(), null);
   }
}
