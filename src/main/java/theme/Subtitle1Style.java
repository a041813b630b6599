package theme;

import design.TextStyle2;

public abstract class Subtitle1Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the Subtitle1 text values.
      style = new TextStyle2("TextStyles", "Subtitle1", "", TextStyleValues.getSubtitle1());
   }
}
