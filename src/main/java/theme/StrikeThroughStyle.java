package theme;

import design.TextStyle2;

public abstract class StrikeThroughStyle {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the strike-through text values.
      style = new TextStyle2("TextStyles", "StrikeThrough", "", TextStyleValues.getStrikeThrough());
   }
}
