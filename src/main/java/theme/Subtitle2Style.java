package theme;

import design.TextStyle2;

public abstract class Subtitle2Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the Subtitle2 text values.
      style = new TextStyle2("TextStyles", "Subtitle2", "", TextStyleValues.getSubtitle2());
   }
}
