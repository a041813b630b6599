package theme;

import design.ColorStyle;

public abstract class Grey185Color {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the bottom bar dark color.
      color = new ColorStyle("Material Design", "Grey_185 Color", "", ThemeColors.getBottombarDark(), null);
   }
}
