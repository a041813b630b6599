package theme;

import design.TextStyle2;

public abstract class Subtitle12Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the Subtitle12 text values.
      style = new TextStyle2("TextStyles", "Subtitle12", "", TextStyleValues.getSubtitle12());
   }
}
