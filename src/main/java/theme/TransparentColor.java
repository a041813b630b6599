package theme;

import design.ColorStyle;

public abstract class TransparentColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the transparent theme color.
      color = new ColorStyle("Material Design", "transparent Color", "", ThemeColors.getTransparent(), null);
   }
}
