package theme;

import design.TextStyle2;

public abstract class H2Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the H2 text values.
      style = new TextStyle2("TextStyles", "H2", "", TextStyleValues.getH2());
   }
}
