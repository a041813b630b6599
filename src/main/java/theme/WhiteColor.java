package theme;

import design.ColorStyle;

public abstract class WhiteColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; the white style wraps the light color.
      color = new ColorStyle("Material Design", "White Color", "", ThemeColors.getLight(), null);
   }
}
