package theme;

import design.ColorStyle;

public abstract class GradientSecondaryEndColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the gradient two end color.
      color = new ColorStyle("Material Design", "GradientSecondaryEnd Color", "", ThemeColors.getGradientTwoEnd(), null);
   }
}
