package theme;

import design.TextStyle2;

public abstract class GraphicH1Style {
   public static final TextStyle2 style;

   public static final TextStyle2 getStyle() {
      return style;
   }

   static {
      // Built once at class load from the GraphicH1 text values.
      style = new TextStyle2("TextStyles", "GraphicH1", "", TextStyleValues.getGraphicH1());
   }
}
