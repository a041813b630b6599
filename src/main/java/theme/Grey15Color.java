package theme;

import design.ColorStyle;

public abstract class Grey15Color {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load; wraps the overview card light color.
      color = new ColorStyle("Material Design", "Grey_15 Color", "", ThemeColors.getOverviewCardLight(), null);
   }
}
