package theme;

import design.ColorStyle;

public abstract class BlackColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; the black style wraps the dark color.
      color = new ColorStyle("Material Design", "Black Color", "", ThemeColors.getDark(), null);
   }
}
