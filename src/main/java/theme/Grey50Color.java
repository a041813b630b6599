package theme;

import design.ColorStyle;

public abstract class Grey50Color {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the dark text color.
      color = new ColorStyle("Material Design", "Grey_50 Color", "", ThemeColors.getDarkText(), null);
   }
}
