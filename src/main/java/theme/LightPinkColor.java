package theme;

import design.ColorStyle;

public abstract class LightPinkColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load from the tariff card tint.
      color = new ColorStyle("Material Design", "Light Pink Color", "", ThemeColors.getTariffCardTint(), null);
   }
}
