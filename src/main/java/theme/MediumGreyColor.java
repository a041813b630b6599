package theme;

import design.ColorStyle;

public abstract class MediumGreyColor {
   public static final ColorStyle color;

   public static final ColorStyle getColor() {
      return color;
   }

   static {
      // Built once at class load from the tariff subentry tint.
      color = new ColorStyle("Material Design", "mediumGrey", "", ThemeColors.getTariffSubentryTint(), null);
   }
}
