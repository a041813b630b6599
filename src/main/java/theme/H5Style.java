package theme;

import design.TextStyle2;

public abstract class H5Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the H5 text values.
      style = new TextStyle2("TextStyles", "H5", "", TextStyleValues.getH5());
   }
}
