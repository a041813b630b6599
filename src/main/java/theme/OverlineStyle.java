package theme;

import design.TextStyle2;

public abstract class OverlineStyle {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the overline text values.
      style = new TextStyle2("TextStyles", "Overline", "", TextStyleValues.getOverline());
   }
}
