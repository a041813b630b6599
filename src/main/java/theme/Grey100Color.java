package theme;

import design.ColorStyle;

public abstract class Grey100Color {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the neutral gray color.
      color = new ColorStyle("Material Design", "Grey_100 Color", "", ThemeColors.getNeutralGray(), null);
   }
}
