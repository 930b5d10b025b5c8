/*
 * Holds integer resource identifiers for attributes named after fonts, fast scrolling and list
 * layout settings; the class has no behaviour.
 */
package resources.ids;

/**
 * Each field is a static final int initialised with a literal, so it is a compile-time constant
 * copied into every class that reads it; after a value changes, those classes must be recompiled
 * to see it.
 */
public final class AttrIds {
    public static final int alpha = 2130968620;
    public static final int fastScrollEnabled = 2130968879;
    public static final int fastScrollHorizontalThumbDrawable = 2130968880;
    public static final int fastScrollHorizontalTrackDrawable = 2130968881;
    public static final int fastScrollVerticalThumbDrawable = 2130968882;
    public static final int fastScrollVerticalTrackDrawable = 2130968883;
    public static final int font = 2130968886;
    public static final int fontProviderAuthority = 2130968888;
    public static final int fontProviderCerts = 2130968889;
    public static final int fontProviderFetchStrategy = 2130968890;
    public static final int fontProviderFetchTimeout = 2130968891;
    public static final int fontProviderPackage = 2130968892;
    public static final int fontProviderQuery = 2130968893;
    public static final int fontStyle = 2130968894;
    public static final int fontVariationSettings = 2130968895;
    public static final int fontWeight = 2130968896;
    public static final int layoutManager = 2130968967;
    public static final int recyclerViewStyle = 2130969131;
    public static final int reverseLayout = 2130969132;
    public static final int spanCount = 2130969170;
    public static final int stackFromEnd = 2130969177;
    public static final int ttcIndex = 2130969311;
}
