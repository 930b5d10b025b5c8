/*
 * Holds integer resource identifiers for dimension values, grouped by name prefix into compat
 * button and control metrics, fast-scroll sizes, item touch helper limits and notification layout
 * sizes; the class has no behaviour.
 */
package resources.ids;

/**
 * As static final ints with literal values, these are compile-time constants inlined into callers,
 * so any class using one must be recompiled after a value here changes.
 */
public final class DimenIds {
    public static final int compat_button_inset_horizontal_material = 2131165273;
    public static final int compat_button_inset_vertical_material = 2131165274;
    public static final int compat_button_padding_horizontal_material = 2131165275;
    public static final int compat_button_padding_vertical_material = 2131165276;
    public static final int compat_control_corner_material = 2131165277;
    public static final int compat_notification_large_icon_max_height = 2131165278;
    public static final int compat_notification_large_icon_max_width = 2131165279;
    /**
     * Each constant only names a resource; the measured size is whatever the resources define for
     * it, not this integer.
     */
    public static final int fastscroll_default_thickness = 2131165335;
    public static final int fastscroll_margin = 2131165336;
    public static final int fastscroll_minimum_range = 2131165337;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165349;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165350;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165351;
    /**
     * Constants are listed in alphabetical order by name, which keeps each prefix group together.
     */
    public static final int notification_action_icon_size = 2131165511;
    public static final int notification_action_text_size = 2131165512;
    public static final int notification_big_circle_margin = 2131165513;
    public static final int notification_content_margin_start = 2131165514;
    public static final int notification_large_icon_height = 2131165515;
    public static final int notification_large_icon_width = 2131165516;
    public static final int notification_main_column_padding_top = 2131165517;
    public static final int notification_media_narrow_margin = 2131165518;
    public static final int notification_right_icon_size = 2131165519;
    public static final int notification_right_side_padding_top = 2131165520;
    public static final int notification_small_icon_background_padding = 2131165521;
    public static final int notification_small_icon_size_as_large = 2131165522;
    public static final int notification_subtext_size = 2131165523;
    public static final int notification_top_pad = 2131165524;
    public static final int notification_top_pad_large_text = 2131165525;
}
