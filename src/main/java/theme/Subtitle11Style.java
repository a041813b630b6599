package theme;

import design.TextStyle2;

public abstract class Subtitle11Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the Subtitle11 text values.
      style = new TextStyle2("TextStyles", "Subtitle11", "", TextStyleValues.getSubtitle11());
   }
}
