package androidx.cardview;

public final class R {
  private R() {}
  
  public static final class attr {
    private attr() {}
    
    public static final int cardBackgroundColor = 2130903153;
    
    public static final int cardCornerRadius = 2130903154;
    
    public static final int cardElevation = 2130903155;
    
    public static final int cardMaxElevation = 2130903157;
    
    public static final int cardPreventCornerOverlap = 2130903158;
    
    public static final int cardUseCompatPadding = 2130903159;
    
    public static final int cardViewStyle = 2130903160;
    
    public static final int contentPadding = 2130903246;
    
    public static final int contentPaddingBottom = 2130903247;
    
    public static final int contentPaddingLeft = 2130903248;
    
    public static final int contentPaddingRight = 2130903249;
    
    public static final int contentPaddingTop = 2130903250;
  }
  
  public static final class color {
    private color() {}
    
    public static final int cardview_dark_background = 2131034186;
    
    public static final int cardview_light_background = 2131034187;
    
    public static final int cardview_shadow_end_color = 2131034188;
    
    public static final int cardview_shadow_start_color = 2131034189;
  }
  
  public static final class dimen {
    private dimen() {}
    
    public static final int cardview_compat_inset_shadow = 2131099736;
    
    public static final int cardview_default_elevation = 2131099737;
    
    public static final int cardview_default_radius = 2131099738;
  }
  
  public static final class style {
    private style() {}
    
    public static final int Base_CardView = 2131820560;
    
    public static final int CardView = 2131820774;
    
    public static final int CardView_Dark = 2131820775;
    
    public static final int CardView_Light = 2131820776;
  }
  
  public static final class styleable {
    private styleable() {}
    
    public static final int[] CardView = new int[] { 16843071, 16843072, 2130903153, 2130903154, 2130903155, 2130903157, 2130903158, 2130903159, 2130903246, 2130903247, 2130903248, 2130903249, 2130903250 };
    
    public static final int CardView_android_minHeight = 1;
    
    public static final int CardView_android_minWidth = 0;
    
    public static final int CardView_cardBackgroundColor = 2;
    
    public static final int CardView_cardCornerRadius = 3;
    
    public static final int CardView_cardElevation = 4;
    
    public static final int CardView_cardMaxElevation = 5;
    
    public static final int CardView_cardPreventCornerOverlap = 6;
    
    public static final int CardView_cardUseCompatPadding = 7;
    
    public static final int CardView_contentPadding = 8;
    
    public static final int CardView_contentPaddingBottom = 9;
    
    public static final int CardView_contentPaddingLeft = 10;
    
    public static final int CardView_contentPaddingRight = 11;
    
    public static final int CardView_contentPaddingTop = 12;
  }
}
