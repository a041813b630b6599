package theme;

import design.TextStyle2;

public abstract class Subtitle6Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the Subtitle6 text values.
      style = new TextStyle2("TextStyles", "Subtitle6", "", TextStyleValues.getSubtitle6());
   }
}
