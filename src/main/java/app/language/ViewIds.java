/*
 * Holds a flat table of named int constants, each of the form 0x7F0A followed by a 16-bit low
 * half. The class has no methods, and other code refers to a value by field name. Most fields are
 * compile-time constants that callers copy in when they compile. Seven are blank finals set in the
 * static block, so they are read at run time and only after the class is initialized. Source order
 * does not follow value order, and the values leave gaps.
 */
package app.language;

public final class ViewIds {

    /**
     * Blank final, assigned once in the static block. With no initializer here it is not a
     * compile-time constant, so it cannot serve as a switch case label, and callers read it
     * through the field at run time.
     */
    public static final int bt_change_name;
    /**
     * Initialized inline, so it is a compile-time constant: code that uses btnDown gets 0x7F0A005E
     * copied into it and keeps that value until it is recompiled, even after this line changes.
     */
    public static final int btnDown = 0x7F0A005E;
    public static final int btnUp = 0x7F0A0063;
    /**
     * Set by the static block to 0x7F0A0069, with cb_changename_bredr at the next value,
     * 0x7F0A006A.
     */
    public static final int cb_changename_ble;
    public static final int cb_changename_bredr;
    /**
     * CW270 (0x7F0A0004) and CW90 (0x7F0A0005) are the smallest values in this first group,
     * although they are not declared first; neighbours in the source need not be neighbours in
     * value.
     */
    public static final int CW270 = 0x7F0A0004;
    public static final int CW90 = 0x7F0A0005;
    /**
     * Set by the static block to 0x7F0A009D, just before the three inline et_ fields at 0x9E, 0x9F
     * and 0xA0. Those four consecutive values are split between the two kinds of initialization.
     */
    public static final int et_change_name;
    public static final int et_off_period_time = 0x7F0A009E;
    public static final int et_on_period_time = 0x7F0A009F;
    public static final int et_vibrator_count = 0x7F0A00A0;
    /**
     * The iv_ values run 0xEE, 0xEF, 0xF2, 0xF3 in the low half. No field in the class takes 0xF0
     * or 0xF1, so a value in that gap maps to no name here.
     */
    public static final int iv_app = 0x7F0A00EE;
    public static final int iv_arrow_right = 0x7F0A00EF;
    public static final int iv_logo = 0x7F0A00F2;
    public static final int iv_new_version = 0x7F0A00F3;
    /**
     * Set to 0x7F0A011C in the static block. It is not the same value as select_dialog_listview
     * (0x7F0A01AB) further down, despite the shared word.
     */
    public static final int listview;
    public static final int ll_content = 0x7F0A0124;
    /**
     * Set to 0x7F0A015E in the static block. It differs from tv_name (0x239), textview_name
     * (0x1F7) and tvAppName (0x215), so the exact field has to be chosen.
     */
    public static final int name;
    public static final int rl_version = 0x7F0A0187;
    public static final int tvAppName = 0x7F0A0215;
    public static final int tvLocationTip = 0x7F0A021E;
    /**
     * tvVersion (0x7F0A022E) and tv_version (0x7F0A0240) differ only in naming style yet hold
     * different values. Renaming one spelling to the other changes which value is used.
     */
    public static final int tvVersion = 0x7F0A022E;
    public static final int tv_bottom = 0x7F0A0233;
    public static final int tv_copyright = 0x7F0A0235;
    public static final int tv_description = 0x7F0A0236;
    public static final int tv_device_bluetooth_address = 0x7F0A0237;
    public static final int tv_name = 0x7F0A0239;
    public static final int tv_second_title = 0x7F0A023A;
    public static final int tv_sub_title = 0x7F0A023C;
    /**
     * Set to 0x7F0A023D in the static block, between tv_sub_title (0x23C) and tv_top (0x23F). It
     * is distinct from title (0x1FA).
     */
    public static final int tv_title;
    public static final int tv_top = 0x7F0A023F;
    public static final int tv_version = 0x7F0A0240;
    /**
     * At 0x7F0A0241, this is the largest value in the first group.
     */
    public static final int tv_version_code = 0x7F0A0241;

    static {
        bt_change_name = 0x7F0A005A;
        cb_changename_ble = 0x7F0A0069;
        cb_changename_bredr = 0x7F0A006A;
        et_change_name = 0x7F0A009D;
        listview = 0x7F0A011C;
        name = 0x7F0A015E;
        tv_title = 0x7F0A023D;
    }

    /**
     * A second run of inline constants starts here. Its values begin below the first group's:
     * BOTTOM_END is 0x7F0A0001, lower than CW270's 0x7F0A0004, so the two groups interleave in
     * value.
     */
    public static final int BOTTOM_END = 0x7F0A0001;
    public static final int BOTTOM_START = 0x7F0A0002;
    /**
     * As with BOTTOM_END (0x01) and BOTTOM_START (0x02), the END name sorts first and takes the
     * lower value: 0x0A against 0x0B.
     */
    public static final int TOP_END = 0x7F0A000A;
    public static final int TOP_START = 0x7F0A000B;
    public static final int accessibility_action_clickable_span = 0x7F0A000D;
    /**
     * The 32 custom action fields, 0 through 31, fill 0x0E to 0x2D without a break. They are
     * numbered in the string order of their names, not numeric order: _1 is 0x0F, _10 is 0x10, and
     * _2 only comes at 0x1A, after _19. To find action n, look it up by name rather than adding n
     * to 0x0E.
     */
    public static final int accessibility_custom_action_0 = 0x7F0A000E;
    public static final int accessibility_custom_action_1 = 0x7F0A000F;
    public static final int accessibility_custom_action_10 = 0x7F0A0010;
    public static final int accessibility_custom_action_11 = 0x7F0A0011;
    public static final int accessibility_custom_action_12 = 0x7F0A0012;
    public static final int accessibility_custom_action_13 = 0x7F0A0013;
    public static final int accessibility_custom_action_14 = 0x7F0A0014;
    public static final int accessibility_custom_action_15 = 0x7F0A0015;
    public static final int accessibility_custom_action_16 = 0x7F0A0016;
    public static final int accessibility_custom_action_17 = 0x7F0A0017;
    public static final int accessibility_custom_action_18 = 0x7F0A0018;
    public static final int accessibility_custom_action_19 = 0x7F0A0019;
    public static final int accessibility_custom_action_2 = 0x7F0A001A;
    public static final int accessibility_custom_action_20 = 0x7F0A001B;
    public static final int accessibility_custom_action_21 = 0x7F0A001C;
    public static final int accessibility_custom_action_22 = 0x7F0A001D;
    public static final int accessibility_custom_action_23 = 0x7F0A001E;
    public static final int accessibility_custom_action_24 = 0x7F0A001F;
    public static final int accessibility_custom_action_25 = 0x7F0A0020;
    public static final int accessibility_custom_action_26 = 0x7F0A0021;
    public static final int accessibility_custom_action_27 = 0x7F0A0022;
    public static final int accessibility_custom_action_28 = 0x7F0A0023;
    public static final int accessibility_custom_action_29 = 0x7F0A0024;
    public static final int accessibility_custom_action_3 = 0x7F0A0025;
    public static final int accessibility_custom_action_30 = 0x7F0A0026;
    public static final int accessibility_custom_action_31 = 0x7F0A0027;
    public static final int accessibility_custom_action_4 = 0x7F0A0028;
    public static final int accessibility_custom_action_5 = 0x7F0A0029;
    public static final int accessibility_custom_action_6 = 0x7F0A002A;
    public static final int accessibility_custom_action_7 = 0x7F0A002B;
    public static final int accessibility_custom_action_8 = 0x7F0A002C;
    public static final int accessibility_custom_action_9 = 0x7F0A002D;
    /**
     * action_bar through action_bar_title take 0x2F to 0x35 consecutively. No field takes 0x2E.
     */
    public static final int action_bar = 0x7F0A002F;
    public static final int action_bar_activity_content = 0x7F0A0030;
    public static final int action_bar_container = 0x7F0A0031;
    public static final int action_bar_root = 0x7F0A0032;
    public static final int action_bar_spinner = 0x7F0A0033;
    public static final int action_bar_subtitle = 0x7F0A0034;
    public static final int action_bar_title = 0x7F0A0035;
    /**
     * Declared before action_container yet one value higher (0x37 against 0x36), a place where
     * source order runs against value order.
     */
    public static final int action_context_bar = 0x7F0A0037;
    public static final int action_container = 0x7F0A0036;
    public static final int action_divider = 0x7F0A0039;
    public static final int action_image = 0x7F0A003A;
    public static final int action_menu_divider = 0x7F0A003B;
    public static final int action_menu_presenter = 0x7F0A003C;
    public static final int action_mode_bar = 0x7F0A003D;
    public static final int action_mode_bar_stub = 0x7F0A003E;
    public static final int action_mode_close_button = 0x7F0A003F;
    /**
     * action_scan is 0x41, and the five scan mode fields after it take 0x42 to 0x46 in order. No
     * field in the class uses 0x40 or 0x47 to 0x4A.
     */
    public static final int action_scan = 0x7F0A0041;
    public static final int action_scan_mode_dual = 0x7F0A0042;
    public static final int action_scan_mode_gatt = 0x7F0A0043;
    public static final int action_scan_mode_gatt_strict = 0x7F0A0044;
    public static final int action_scan_mode_spp = 0x7F0A0045;
    public static final int action_scan_mode_spp_strict = 0x7F0A0046;
    public static final int action_text = 0x7F0A004B;
    public static final int actions = 0x7F0A004D;
    public static final int activity_chooser_view_content = 0x7F0A004E;
    public static final int add = 0x7F0A004F;
    public static final int alertTitle = 0x7F0A0050;
    public static final int async = 0x7F0A0053;
    public static final int auto = 0x7F0A0054;
    public static final int blocking = 0x7F0A0057;
    public static final int bottom = 0x7F0A0058;
    /**
     * At 0x64, buttonPanel comes right after btnUp's 0x63 from the first group.
     */
    public static final int buttonPanel = 0x7F0A0064;
    public static final int button_positive = 0x7F0A0065;
    public static final int button_submit = 0x7F0A0067;
    /**
     * cancel_button (0x68), confirm_button (0x79), button_positive (0x65) and button_submit (0x67)
     * are four separate values.
     */
    public static final int cancel_button = 0x7F0A0068;
    public static final int center = 0x7F0A006B;
    /**
     * checkbox (0x70) and checked (0x71) differ by one, while unchecked sits far off at 0x242.
     */
    public static final int checkbox = 0x7F0A0070;
    public static final int checked = 0x7F0A0071;
    public static final int chip = 0x7F0A0072;
    public static final int chip_group = 0x7F0A0073;
    public static final int chronometer = 0x7F0A0074;
    public static final int clear_text = 0x7F0A0075;
    public static final int confirm_button = 0x7F0A0079;
    /**
     * container, content, contentPanel and coordinator take 0x7A to 0x7D consecutively.
     */
    public static final int container = 0x7F0A007A;
    public static final int content = 0x7F0A007B;
    public static final int contentPanel = 0x7F0A007C;
    public static final int coordinator = 0x7F0A007D;
    public static final int custom = 0x7F0A007F;
    public static final int customPanel = 0x7F0A0080;
    public static final int cut = 0x7F0A0081;
    public static final int date_picker_actions = 0x7F0A0082;
    public static final int decor_content_parent = 0x7F0A0084;
    public static final int default_activity_button = 0x7F0A0085;
    public static final int design_bottom_sheet = 0x7F0A0086;
    public static final int design_menu_item_action_area = 0x7F0A0087;
    public static final int design_menu_item_action_area_stub = 0x7F0A0088;
    public static final int design_menu_item_text = 0x7F0A0089;
    public static final int design_navigation_view = 0x7F0A008A;
    public static final int devices_list = 0x7F0A008B;
    public static final int dialog_button = 0x7F0A008D;
    public static final int dropdown_menu = 0x7F0A0092;
    public static final int edit_query = 0x7F0A0093;
    public static final int end = 0x7F0A0094;
    public static final int expand_activities_button = 0x7F0A00A2;
    public static final int expanded_menu = 0x7F0A00A3;
    public static final int fade = 0x7F0A00A4;
    /**
     * file_name and file_size are adjacent, at 0xA5 and 0xA6.
     */
    public static final int file_name = 0x7F0A00A5;
    public static final int file_size = 0x7F0A00A6;
    public static final int fill = 0x7F0A00AA;
    public static final int filled = 0x7F0A00AD;
    public static final int filter_chip = 0x7F0A00AE;
    public static final int fixed = 0x7F0A00B0;
    public static final int forever = 0x7F0A00B1;
    public static final int fragment_container_view_tag = 0x7F0A00B2;
    public static final int fragment_content = 0x7F0A00B3;
    public static final int ghost_view = 0x7F0A00B5;
    public static final int ghost_view_holder = 0x7F0A00B6;
    public static final int gone = 0x7F0A00B7;
    public static final int group_divider = 0x7F0A00B8;
    public static final int help_contents = 0x7F0A00BA;
    public static final int home = 0x7F0A00BC;
    /**
     * icon, icon_frame and icon_group run 0xBE, 0xBF, 0xC0.
     */
    public static final int icon = 0x7F0A00BE;
    public static final int icon_frame = 0x7F0A00BF;
    public static final int icon_group = 0x7F0A00C0;
    public static final int image = 0x7F0A00C2;
    public static final int info = 0x7F0A00C5;
    public static final int invisible = 0x7F0A00C6;
    public static final int italic = 0x7F0A00C7;
    /**
     * The values jump here from italic's 0xC7 to 0xEA. No field in the class takes 0xC8 to 0xE9.
     */
    public static final int item_touch_helper_previous_elevation = 0x7F0A00EA;
    /**
     * labeled is 0x114 and its opposite, unlabeled, is 0x244.
     */
    public static final int labeled = 0x7F0A0114;
    public static final int largeLabel = 0x7F0A0116;
    public static final int left = 0x7F0A0117;
    /**
     * line1 (0x118) and line3 (0x119) hold consecutive values, although their names skip 2.
     */
    public static final int line1 = 0x7F0A0118;
    public static final int line3 = 0x7F0A0119;
    public static final int listMode = 0x7F0A011A;
    public static final int list_item = 0x7F0A011B;
    public static final int masked = 0x7F0A013A;
    /**
     * The five menu_ fields take 0x13B to 0x13F in order.
     */
    public static final int menu_refresh = 0x7F0A013B;
    public static final int menu_scan = 0x7F0A013C;
    public static final int menu_scan_filter = 0x7F0A013D;
    public static final int menu_scan_unbond_alldevices = 0x7F0A013E;
    public static final int menu_stop = 0x7F0A013F;
    public static final int message = 0x7F0A0140;
    public static final int mini = 0x7F0A0142;
    /**
     * The month_ fields (0x143 to 0x148) and the mtrl_ fields after them (0x149 to 0x15C) form one
     * unbroken run of values.
     */
    public static final int month_grid = 0x7F0A0143;
    public static final int month_navigation_bar = 0x7F0A0144;
    public static final int month_navigation_fragment_toggle = 0x7F0A0145;
    public static final int month_navigation_next = 0x7F0A0146;
    public static final int month_navigation_previous = 0x7F0A0147;
    public static final int month_title = 0x7F0A0148;
    public static final int mtrl_calendar_day_selector_frame = 0x7F0A0149;
    public static final int mtrl_calendar_days_of_week = 0x7F0A014A;
    public static final int mtrl_calendar_frame = 0x7F0A014B;
    public static final int mtrl_calendar_main_pane = 0x7F0A014C;
    public static final int mtrl_calendar_months = 0x7F0A014D;
    public static final int mtrl_calendar_selection_frame = 0x7F0A014E;
    public static final int mtrl_calendar_text_input_frame = 0x7F0A014F;
    public static final int mtrl_calendar_year_selector_frame = 0x7F0A0150;
    public static final int mtrl_card_checked_layer_id = 0x7F0A0151;
    public static final int mtrl_child_content_container = 0x7F0A0152;
    public static final int mtrl_internal_children_alpha_tag = 0x7F0A0153;
    public static final int mtrl_picker_fullscreen = 0x7F0A0154;
    public static final int mtrl_picker_header = 0x7F0A0155;
    public static final int mtrl_picker_header_selection_text = 0x7F0A0156;
    public static final int mtrl_picker_header_title_and_selection = 0x7F0A0157;
    public static final int mtrl_picker_header_toggle = 0x7F0A0158;
    public static final int mtrl_picker_text_input_date = 0x7F0A0159;
    public static final int mtrl_picker_text_input_range_end = 0x7F0A015A;
    public static final int mtrl_picker_text_input_range_start = 0x7F0A015B;
    public static final int mtrl_picker_title_text = 0x7F0A015C;
    /**
     * multiply (0x15D), name from the first group (0x15E) and navigation_header_container (0x15F)
     * make a three-value run split across both groups.
     */
    public static final int multiply = 0x7F0A015D;
    public static final int navigation_header_container = 0x7F0A015F;
    public static final int none = 0x7F0A0163;
    public static final int normal = 0x7F0A0164;
    public static final int notification_background = 0x7F0A0165;
    public static final int notification_main_column = 0x7F0A0166;
    public static final int notification_main_column_container = 0x7F0A0167;
    /**
     * off is 0x168 and on is 0x16B. No field holds 0x169 or 0x16A.
     */
    public static final int off = 0x7F0A0168;
    public static final int on = 0x7F0A016B;
    public static final int outline = 0x7F0A016C;
    public static final int packed = 0x7F0A016D;
    public static final int parallax = 0x7F0A016E;
    public static final int parent = 0x7F0A016F;
    public static final int parentPanel = 0x7F0A0170;
    public static final int parent_matrix = 0x7F0A0171;
    public static final int password_toggle = 0x7F0A0172;
    public static final int percent = 0x7F0A0174;
    public static final int pin = 0x7F0A0175;
    /**
     * progress is 0x176 and progress_circular is 0x17A. No field takes 0x177 to 0x179.
     */
    public static final int progress = 0x7F0A0176;
    public static final int progress_circular = 0x7F0A017A;
    public static final int progress_horizontal = 0x7F0A017B;
    public static final int progress_number = 0x7F0A017C;
    public static final int radio = 0x7F0A017D;
    public static final int recycler_view = 0x7F0A017E;
    public static final int right = 0x7F0A017F;
    public static final int right_icon = 0x7F0A0180;
    public static final int right_side = 0x7F0A0181;
    /**
     * rootView (0x188) follows rl_version (0x187) from the first group.
     */
    public static final int rootView = 0x7F0A0188;
    public static final int rounded = 0x7F0A0189;
    public static final int rssi = 0x7F0A018A;
    public static final int save_non_transition_alpha = 0x7F0A018B;
    public static final int save_overlay_view = 0x7F0A018C;
    public static final int scale = 0x7F0A018D;
    public static final int screen = 0x7F0A018E;
    public static final int scrollIndicatorDown = 0x7F0A0190;
    public static final int scrollIndicatorUp = 0x7F0A0191;
    public static final int scrollView = 0x7F0A0192;
    public static final int scrollable = 0x7F0A0193;
    /**
     * The ten search_ fields take 0x194 to 0x19D with no gaps.
     */
    public static final int search_badge = 0x7F0A0194;
    public static final int search_bar = 0x7F0A0195;
    public static final int search_button = 0x7F0A0196;
    public static final int search_close_btn = 0x7F0A0197;
    public static final int search_edit_frame = 0x7F0A0198;
    public static final int search_go_btn = 0x7F0A0199;
    public static final int search_mag_icon = 0x7F0A019A;
    public static final int search_plate = 0x7F0A019B;
    public static final int search_src_text = 0x7F0A019C;
    public static final int search_voice_btn = 0x7F0A019D;
    /**
     * seekVolume (0x19E) and seekbar (0x19F) are adjacent, but seekbar_value jumps to 0x1AA. No
     * field takes 0x1A0 to 0x1A9.
     */
    public static final int seekVolume = 0x7F0A019E;
    public static final int seekbar = 0x7F0A019F;
    public static final int seekbar_value = 0x7F0A01AA;
    public static final int select_dialog_listview = 0x7F0A01AB;
    public static final int selected = 0x7F0A01AC;
    /**
     * separate_bottom, separate_middle and separate_top run 0x1AE to 0x1B0.
     */
    public static final int separate_bottom = 0x7F0A01AE;
    public static final int separate_middle = 0x7F0A01AF;
    public static final int separate_top = 0x7F0A01B0;
    public static final int set_name_tv = 0x7F0A01B1;
    public static final int shortcut = 0x7F0A01B2;
    public static final int single = 0x7F0A01B6;
    public static final int slide = 0x7F0A01B8;
    public static final int smallLabel = 0x7F0A01B9;
    public static final int snackbar_action = 0x7F0A01BA;
    public static final int snackbar_text = 0x7F0A01BB;
    public static final int spacer = 0x7F0A01BE;
    public static final int spinner = 0x7F0A01BF;
    public static final int split_action_bar = 0x7F0A01C0;
    public static final int spread = 0x7F0A01C1;
    public static final int spread_inside = 0x7F0A01C2;
    /**
     * src_atop, src_in and src_over take 0x1C3 to 0x1C5.
     */
    public static final int src_atop = 0x7F0A01C3;
    public static final int src_in = 0x7F0A01C4;
    public static final int src_over = 0x7F0A01C5;
    public static final int start = 0x7F0A01C7;
    public static final int stretch = 0x7F0A01C9;
    public static final int submenuarrow = 0x7F0A01CA;
    public static final int submit_area = 0x7F0A01CB;
    public static final int swipe_refresh_layout = 0x7F0A01CC;
    public static final int switchWidget = 0x7F0A01D1;
    public static final int tabMode = 0x7F0A01D3;
    /**
     * The eight tag_ fields occupy 0x1D4 to 0x1DB consecutively.
     */
    public static final int tag_accessibility_actions = 0x7F0A01D4;
    public static final int tag_accessibility_clickable_spans = 0x7F0A01D5;
    public static final int tag_accessibility_heading = 0x7F0A01D6;
    public static final int tag_accessibility_pane_title = 0x7F0A01D7;
    public static final int tag_screen_reader_focusable = 0x7F0A01D8;
    public static final int tag_transition_group = 0x7F0A01D9;
    public static final int tag_unhandled_key_event_manager = 0x7F0A01DA;
    public static final int tag_unhandled_key_listeners = 0x7F0A01DB;
    public static final int test_checkbox_android_button_tint = 0x7F0A01E0;
    public static final int test_checkbox_app_button_tint = 0x7F0A01E1;
    public static final int text = 0x7F0A01E2;
    public static final int text2 = 0x7F0A01E3;
    public static final int textSpacerNoButtons = 0x7F0A01E5;
    public static final int textSpacerNoTitle = 0x7F0A01E6;
    public static final int text_input_end_icon = 0x7F0A01EB;
    public static final int text_input_start_icon = 0x7F0A01EC;
    public static final int text_scan_mode = 0x7F0A01EF;
    public static final int textinput_counter = 0x7F0A01F1;
    public static final int textinput_error = 0x7F0A01F2;
    public static final int textinput_helper_text = 0x7F0A01F3;
    /**
     * The five textview_ fields take 0x1F4 to 0x1F8.
     */
    public static final int textview_address = 0x7F0A01F4;
    public static final int textview_device_class = 0x7F0A01F5;
    public static final int textview_manufacturer_name = 0x7F0A01F6;
    public static final int textview_name = 0x7F0A01F7;
    public static final int textview_type = 0x7F0A01F8;
    public static final int time = 0x7F0A01F9;
    /**
     * title (0x1FA) is a separate value from tv_title, alertTitle (0x50), action_bar_title (0x35)
     * and month_title (0x148).
     */
    public static final int title = 0x7F0A01FA;
    public static final int titleDividerNoCustom = 0x7F0A01FB;
    public static final int title_template = 0x7F0A0200;
    public static final int toolbar_actionbar = 0x7F0A0202;
    public static final int top = 0x7F0A0203;
    public static final int topPanel = 0x7F0A0204;
    public static final int touch_outside = 0x7F0A0205;
    /**
     * transition_ fields run 0x210 to 0x214, and tvAppName from the first group continues the run
     * at 0x215.
     */
    public static final int transition_current_scene = 0x7F0A0210;
    public static final int transition_layout_save = 0x7F0A0211;
    public static final int transition_position = 0x7F0A0212;
    public static final int transition_scene_layoutid_cache = 0x7F0A0213;
    public static final int transition_transform = 0x7F0A0214;
    /**
     * unchecked (0x242) follows tv_version_code's 0x241 from the first group.
     */
    public static final int unchecked = 0x7F0A0242;
    public static final int uniform = 0x7F0A0243;
    public static final int unlabeled = 0x7F0A0244;
    /**
     * up (0x245) is distinct from btnUp (0x63) and scrollIndicatorUp (0x191).
     */
    public static final int up = 0x7F0A0245;
    public static final int view_offset_helper = 0x7F0A0249;
    /**
     * visible (0x24C), invisible (0xC6) and gone (0xB7) are three unrelated values.
     */
    public static final int visible = 0x7F0A024C;
    public static final int visible_removing_fragment_view_tag = 0x7F0A024D;
    public static final int webview = 0x7F0A024E;
    public static final int wrap = 0x7F0A0250;
    /**
     * At 0x7F0A0251, this is the largest value in the class. It follows wrap at 0x250, and no
     * field takes 0x24F.
     */
    public static final int wrap_content = 0x7F0A0251;
}
