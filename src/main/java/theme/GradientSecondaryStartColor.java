package theme;

import design.ColorStyle;

public abstract class GradientSecondaryStartColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the gradient two start color.
      color = new ColorStyle("Material Design", "GradientSecondaryStart Color", "", ThemeColors.getGradientTwoStart(), null);
   }
}
