package theme;

import design.TextStyle2;

public abstract class Subtitle3Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the Subtitle3 text values.
      style = new TextStyle2("TextStyles", "Subtitle3", "", TextStyleValues.getSubtitle3());
   }
}
