/*
 * Maps a fixed set of names to int identifiers held as public static final fields, with no methods
 * and no mutable state. Most fields are compile-time constants written in place. The 35 blank
 * finals are assigned once in the static block at the end, which runs when the class is
 * initialised. The names are declared in ASCII order, and the values climb by one in that order,
 * from 2131296256 for ALT to 2131296849 for wrap_content. The blank finals take exactly the values
 * the constants skip, so the 594 fields cover the range with no gaps or repeats.
 */
package app.config;

/**
 * Only fields live here, so the class is read, never driven. A caller compiled against a constant
 * field gets the number copied into its own code, so changing a constant's value here reaches that
 * caller only when it is recompiled. Reading one of the blank finals instead goes through the
 * class at run time and triggers its initialisation first.
 */
public final class ResourceIds {
    /**
     * Capitalised names come first because capitals sort before lowercase letters in ASCII. That
     * is why ALT takes the lowest value in the range even though lowercase names outnumber the
     * capitalised ones.
     */
    public static final int ALT = 2131296256;

    public static final int BOTTOM_END = 2131296257;

    public static final int BOTTOM_START = 2131296258;

    public static final int CTRL = 2131296259;

    public static final int CW270 = 2131296260;

    public static final int CW90 = 2131296261;

    public static final int FUNCTION = 2131296262;

    public static final int META = 2131296263;

    public static final int SHIFT = 2131296264;

    public static final int SYM = 2131296265;

    public static final int TOP_END = 2131296266;

    public static final int TOP_START = 2131296267;

    /**
     * This is the first lowercase name. Its value, 2131296268, is one past TOP_START at
     * 2131296267, so the sequence runs straight from the capitalised block into the lowercase one.
     */
    public static final int about = 2131296268;

    public static final int accessibility_action_clickable_span = 2131296269;

    /**
     * Suffixes 0 to 31 are ordered as text, not as numbers, so _10 follows _1 and _2 (2131296282)
     * follows _19 (2131296281). The value for suffix n therefore cannot be computed as this
     * field's value plus n; look each one up by name.
     */
    public static final int accessibility_custom_action_0 = 2131296270;

    public static final int accessibility_custom_action_1 = 2131296271;

    public static final int accessibility_custom_action_10 = 2131296272;

    public static final int accessibility_custom_action_11 = 2131296273;

    public static final int accessibility_custom_action_12 = 2131296274;

    public static final int accessibility_custom_action_13 = 2131296275;

    public static final int accessibility_custom_action_14 = 2131296276;

    public static final int accessibility_custom_action_15 = 2131296277;

    public static final int accessibility_custom_action_16 = 2131296278;

    public static final int accessibility_custom_action_17 = 2131296279;

    public static final int accessibility_custom_action_18 = 2131296280;

    public static final int accessibility_custom_action_19 = 2131296281;

    public static final int accessibility_custom_action_2 = 2131296282;

    public static final int accessibility_custom_action_20 = 2131296283;

    public static final int accessibility_custom_action_21 = 2131296284;

    public static final int accessibility_custom_action_22 = 2131296285;

    public static final int accessibility_custom_action_23 = 2131296286;

    public static final int accessibility_custom_action_24 = 2131296287;

    public static final int accessibility_custom_action_25 = 2131296288;

    public static final int accessibility_custom_action_26 = 2131296289;

    public static final int accessibility_custom_action_27 = 2131296290;

    public static final int accessibility_custom_action_28 = 2131296291;

    public static final int accessibility_custom_action_29 = 2131296292;

    public static final int accessibility_custom_action_3 = 2131296293;

    public static final int accessibility_custom_action_30 = 2131296294;

    public static final int accessibility_custom_action_31 = 2131296295;

    public static final int accessibility_custom_action_4 = 2131296296;

    public static final int accessibility_custom_action_5 = 2131296297;

    public static final int accessibility_custom_action_6 = 2131296298;

    public static final int accessibility_custom_action_7 = 2131296299;

    public static final int accessibility_custom_action_8 = 2131296300;

    public static final int accessibility_custom_action_9 = 2131296301;

    public static final int action_about = 2131296302;

    public static final int action_bar = 2131296303;

    public static final int action_bar_activity_content = 2131296304;

    public static final int action_bar_container = 2131296305;

    public static final int action_bar_root = 2131296306;

    public static final int action_bar_spinner = 2131296307;

    public static final int action_bar_subtitle = 2131296308;

    public static final int action_bar_title = 2131296309;

    public static final int action_container = 2131296310;

    public static final int action_context_bar = 2131296311;

    public static final int action_disconnect = 2131296312;

    public static final int action_divider = 2131296313;

    public static final int action_image = 2131296314;

    public static final int action_menu_divider = 2131296315;

    public static final int action_menu_presenter = 2131296316;

    public static final int action_mode_bar = 2131296317;

    public static final int action_mode_bar_stub = 2131296318;

    public static final int action_mode_close_button = 2131296319;

    public static final int action_ota = 2131296320;

    public static final int action_scan = 2131296321;

    public static final int action_scan_mode_dual = 2131296322;

    public static final int action_scan_mode_gatt = 2131296323;

    public static final int action_scan_mode_gatt_strict = 2131296324;

    public static final int action_scan_mode_spp = 2131296325;

    public static final int action_scan_mode_spp_strict = 2131296326;

    public static final int action_settings = 2131296327;

    public static final int action_submit = 2131296328;

    public static final int action_sync = 2131296329;

    public static final int action_sync_view = 2131296330;

    public static final int action_text = 2131296331;

    public static final int action_upload = 2131296332;

    public static final int actions = 2131296333;

    public static final int activity_chooser_view_content = 2131296334;

    public static final int add = 2131296335;

    public static final int alertTitle = 2131296336;

    public static final int all = 2131296337;

    public static final int always = 2131296338;

    public static final int async = 2131296339;

    public static final int auto = 2131296340;

    public static final int barrier = 2131296341;

    public static final int beginning = 2131296342;

    public static final int blocking = 2131296343;

    public static final int bottom = 2131296344;

    public static final int bottom_sheet = 2131296345;

    public static final int bt_change_name = 2131296346;

    /**
     * Blank final, set to 2131296347 in the static block. That fills the slot after bt_change_name
     * (2131296346). Because it is not a constant expression, it cannot serve as a case label in a
     * switch statement, unlike the constant fields around it.
     */
    public static final int btnAbout;

    /**
     * Blank final, set to 2131296348 in the static block, one past btnAbout. Like the other blank
     * finals it compiles as a field read rather than an inlined number, so it cannot be used as a
     * switch case label.
     */
    public static final int btnConnect;

    /**
     * Blank final, set to 2131296349 in the static block. That closes the gap before btnDown
     * (2131296350), so btnAbout, btnConnect and this field fill 2131296347 to 2131296349.
     */
    public static final int btnDisconnect;

    public static final int btnDown = 2131296350;

    public static final int btnDump = 2131296351;

    public static final int btnReset = 2131296352;

    public static final int btnSerialNumber = 2131296353;

    public static final int btnSubmit = 2131296354;

    public static final int btnUp = 2131296355;

    public static final int buttonPanel = 2131296356;

    public static final int button_positive = 2131296357;

    public static final int button_reset = 2131296358;

    public static final int button_submit = 2131296359;

    public static final int cancel_button = 2131296360;

    public static final int cb_changename_ble = 2131296361;

    public static final int cb_changename_bredr = 2131296362;

    public static final int center = 2131296363;

    public static final int center_horizontal = 2131296364;

    public static final int center_vertical = 2131296365;

    public static final int chains = 2131296366;

    /**
     * Blank final, set to 2131296367 in the static block. That value sits between chains
     * (2131296366) and checkbox (2131296368), the same place the name takes in ASCII order.
     */
    public static final int checkPrivacy;

    public static final int checkbox = 2131296368;

    public static final int checked = 2131296369;

    public static final int chip = 2131296370;

    public static final int chip_group = 2131296371;

    public static final int chronometer = 2131296372;

    public static final int clear_text = 2131296373;

    public static final int clip_horizontal = 2131296374;

    public static final int clip_vertical = 2131296375;

    public static final int collapseActionView = 2131296376;

    public static final int confirm_button = 2131296377;

    public static final int container = 2131296378;

    public static final int content = 2131296379;

    public static final int contentPanel = 2131296380;

    public static final int coordinator = 2131296381;

    public static final int current_state = 2131296382;

    public static final int custom = 2131296383;

    public static final int customPanel = 2131296384;

    public static final int cut = 2131296385;

    public static final int date_picker_actions = 2131296386;

    public static final int debug_characteristic_info_list = 2131296387;

    public static final int decor_content_parent = 2131296388;

    public static final int default_activity_button = 2131296389;

    public static final int design_bottom_sheet = 2131296390;

    public static final int design_menu_item_action_area = 2131296391;

    public static final int design_menu_item_action_area_stub = 2131296392;

    public static final int design_menu_item_text = 2131296393;

    public static final int design_navigation_view = 2131296394;

    public static final int devices_list = 2131296395;

    public static final int dfu_file_info_view = 2131296396;

    public static final int dialog_button = 2131296397;

    public static final int dimensions = 2131296398;

    public static final int direct = 2131296399;

    public static final int disableHome = 2131296400;

    public static final int drawer_layout = 2131296401;

    public static final int dropdown_menu = 2131296402;

    public static final int edit_query = 2131296403;

    public static final int end = 2131296404;

    public static final int enterAlways = 2131296405;

    public static final int enterAlwaysCollapsed = 2131296406;

    public static final int etBkpData = 2131296407;

    public static final int etDataLength = 2131296408;

    public static final int etDataLengthLayout = 2131296409;

    public static final int etFlashAddress = 2131296410;

    public static final int etFlashAddressLayout = 2131296411;

    public static final int etSerialNumber = 2131296412;

    public static final int et_change_name = 2131296413;

    public static final int et_off_period_time = 2131296414;

    public static final int et_on_period_time = 2131296415;

    public static final int et_vibrator_count = 2131296416;

    public static final int exitUntilCollapsed = 2131296417;

    public static final int expand_activities_button = 2131296418;

    public static final int expanded_menu = 2131296419;

    public static final int fade = 2131296420;

    public static final int file_name = 2131296421;

    public static final int file_size = 2131296422;

    public static final int file_status = 2131296423;

    public static final int file_type = 2131296424;

    public static final int file_version = 2131296425;

    public static final int fill = 2131296426;

    public static final int fill_horizontal = 2131296427;

    public static final int fill_vertical = 2131296428;

    public static final int filled = 2131296429;

    public static final int filter_chip = 2131296430;

    public static final int fitToContents = 2131296431;

    public static final int fixed = 2131296432;

    public static final int forever = 2131296433;

    public static final int fragment_container_view_tag = 2131296434;

    public static final int fragment_content = 2131296435;

    public static final int gain_list = 2131296436;

    public static final int ghost_view = 2131296437;

    public static final int ghost_view_holder = 2131296438;

    public static final int gone = 2131296439;

    public static final int group_divider = 2131296440;

    public static final int groups = 2131296441;

    public static final int help_contents = 2131296442;

    public static final int hideable = 2131296443;

    public static final int home = 2131296444;

    public static final int homeAsUp = 2131296445;

    public static final int icon = 2131296446;

    public static final int icon_frame = 2131296447;

    public static final int icon_group = 2131296448;

    public static final int ifRoom = 2131296449;

    public static final int image = 2131296450;

    public static final int imageView = 2131296451;

    public static final int image_version_list = 2131296452;

    public static final int info = 2131296453;

    public static final int invisible = 2131296454;

    public static final int italic = 2131296455;

    /**
     * Blank final, set to 2131296456 in the static block. It falls between italic (2131296455) and
     * itemAesMode (2131296457), because a capital A sorts before the lowercase letters after
     * "item".
     */
    public static final int itemAbout;

    public static final int itemAesMode = 2131296457;

    public static final int itemAppBank = 2131296458;

    public static final int itemAppData0Version = 2131296459;

    public static final int itemAppData1Version = 2131296460;

    public static final int itemAppData2Version = 2131296461;

    public static final int itemAppData3Version = 2131296462;

    public static final int itemAppVersion = 2131296463;

    public static final int itemBudRole = 2131296464;

    public static final int itemBufferCheck = 2131296465;

    public static final int itemBufferCheckSize = 2131296466;

    /**
     * Blank final, set to 2131296467 in the static block. That places it after itemBufferCheckSize
     * (2131296466) and before itemDeviceMac (2131296468).
     */
    public static final int itemCleanData;

    public static final int itemDeviceMac = 2131296468;

    public static final int itemDualBank = 2131296469;

    /**
     * Blank final, set to 2131296470 in the static block. That is one past itemDualBank
     * (2131296469) and starts a run of three blank finals up to itemHelp.
     */
    public static final int itemEq;

    /**
     * Blank final, set to 2131296471 in the static block. It cannot be used as a switch case
     * label, so code that dispatches on it has to compare with if statements.
     */
    public static final int itemGamingMode;

    /**
     * Blank final, set to 2131296472 in the static block. That closes the run before itemIpv
     * (2131296473), a constant field.
     */
    public static final int itemHelp;

    public static final int itemIpv = 2131296473;

    /**
     * Blank final, set to 2131296474 in the static block. It is the first of five consecutive
     * blank finals running up to itemOta at 2131296478.
     */
    public static final int itemLanguage;

    /**
     * Blank final, set to 2131296475 in the static block. In ASCII order "Lib" follows "Lan", so
     * this value is one past itemLanguage.
     */
    public static final int itemLibrary;

    /**
     * Blank final, set to 2131296476 in the static block, between itemLibrary (2131296475) and
     * itemNoiseControl (2131296477).
     */
    public static final int itemName;

    /**
     * Blank final, set to 2131296477 in the static block. Reading it from another class loads and
     * initialises this class at run time, which is not the case for the constant fields.
     */
    public static final int itemNoiseControl;

    /**
     * Blank final, set to 2131296478 in the static block. That is one below itemPatchBank
     * (2131296479), which is the next constant.
     */
    public static final int itemOta;

    public static final int itemPatchBank = 2131296479;

    public static final int itemPatchExtendVersion = 2131296480;

    public static final int itemPatchVersion = 2131296481;

    /**
     * Blank final, set to 2131296482 in the static block. That sits after itemPatchVersion
     * (2131296481) and before itemRws (2131296483).
     */
    public static final int itemPrivacy;

    public static final int itemRws = 2131296483;

    /**
     * Blank final, set to 2131296484 in the static block. It lies between the two constant fields
     * itemRws (2131296483) and itemRwsMode (2131296485), because "Channel" sorts before "Mode".
     */
    public static final int itemRwsChannel;

    public static final int itemRwsMode = 2131296485;

    /**
     * Blank final, set to 2131296486 in the static block, one below itemUpdateMechanism
     * (2131296487).
     */
    public static final int itemTts;

    public static final int itemUpdateMechanism = 2131296487;

    public static final int itemVendorInfo = 2131296488;

    /**
     * Blank final, set to 2131296489 in the static block. That is after itemVendorInfo
     * (2131296488) and before item_touch_helper_previous_elevation (2131296490); the underscore
     * sorts after every letter.
     */
    public static final int itemVersion;

    public static final int item_touch_helper_previous_elevation = 2131296490;

    public static final int ivBatteryLevel = 2131296491;

    /**
     * Blank final, set to 2131296492 in the static block. That is one past ivBatteryLevel
     * (2131296491).
     */
    public static final int ivPrimaryBtStatus;

    /**
     * Blank final, set to 2131296493 in the static block. That fills the slot before iv_app
     * (2131296494), so the two status fields hold adjacent values.
     */
    public static final int ivSecondaryBtStatus;

    public static final int iv_app = 2131296494;

    public static final int iv_arrow_right = 2131296495;

    public static final int iv_battery_level = 2131296496;

    public static final int iv_label = 2131296497;

    public static final int iv_logo = 2131296498;

    public static final int iv_new_version = 2131296499;

    /**
     * Keys are ordered as text like the numbered groups above. So key10 to key19 fall between key1
     * and key2, and key2 holds 2131296512, not this value plus 2.
     */
    public static final int key0 = 2131296500;

    public static final int key1 = 2131296501;

    public static final int key10 = 2131296502;

    public static final int key11 = 2131296503;

    public static final int key12 = 2131296504;

    public static final int key13 = 2131296505;

    public static final int key14 = 2131296506;

    public static final int key15 = 2131296507;

    public static final int key16 = 2131296508;

    public static final int key17 = 2131296509;

    public static final int key18 = 2131296510;

    public static final int key19 = 2131296511;

    public static final int key2 = 2131296512;

    public static final int key20 = 2131296513;

    public static final int key21 = 2131296514;

    public static final int key22 = 2131296515;

    public static final int key23 = 2131296516;

    public static final int key24 = 2131296517;

    public static final int key25 = 2131296518;

    public static final int key26 = 2131296519;

    public static final int key27 = 2131296520;

    public static final int key28 = 2131296521;

    public static final int key29 = 2131296522;

    public static final int key3 = 2131296523;

    public static final int key30 = 2131296524;

    public static final int key31 = 2131296525;

    public static final int key4 = 2131296526;

    public static final int key5 = 2131296527;

    public static final int key6 = 2131296528;

    public static final int key7 = 2131296529;

    public static final int key8 = 2131296530;

    public static final int key9 = 2131296531;

    public static final int labeled = 2131296532;

    public static final int language_lv = 2131296533;

    public static final int largeLabel = 2131296534;

    public static final int left = 2131296535;

    public static final int line1 = 2131296536;

    public static final int line3 = 2131296537;

    public static final int listMode = 2131296538;

    public static final int list_item = 2131296539;

    public static final int listview = 2131296540;

    public static final int llBattery = 2131296541;

    public static final int llImageInfoOld = 2131296542;

    public static final int llPrimary = 2131296543;

    public static final int llPrivacy = 2131296544;

    /**
     * Blank final, set to 2131296545 in the static block. That is between llPrivacy (2131296544)
     * and llThroughput (2131296546).
     */
    public static final int llSecondary;

    public static final int llThroughput = 2131296546;

    public static final int ll_bottom = 2131296547;

    public static final int ll_content = 2131296548;

    public static final int ll_file_size = 2131296549;

    public static final int ll_image_version = 2131296550;

    public static final int ll_image_version_0 = 2131296551;

    public static final int ll_line1 = 2131296552;

    public static final int ll_line2 = 2131296553;

    public static final int ll_line3 = 2131296554;

    public static final int ll_line4 = 2131296555;

    public static final int ll_line5 = 2131296556;

    public static final int ll_line6 = 2131296557;

    public static final int ll_line7 = 2131296558;

    public static final int ll_line8 = 2131296559;

    public static final int ll_seekbar = 2131296560;

    public static final int ll_throughput = 2131296561;

    public static final int lv_subfile = 2131296562;

    /**
     * Names that begin with m followed by a capital are all declared before maskView, because
     * capitals sort before lowercase letters. So this group runs from 2131296563 up to mViewPager
     * at 2131296568.
     */
    public static final int mDebugInfoRecyclerView = 2131296563;

    public static final int mImageVersionRecyclerView = 2131296564;

    public static final int mRecyclerView = 2131296565;

    public static final int mTabLayout = 2131296566;

    /**
     * Blank final, set to 2131296567 in the static block, between mTabLayout (2131296566) and
     * mViewPager (2131296568).
     */
    public static final int mToolbar;

    public static final int mViewPager = 2131296568;

    /**
     * Blank final, set to 2131296569 in the static block. That puts it one below masked
     * (2131296570), since "maskV" sorts before "maske".
     */
    public static final int maskView;

    public static final int masked = 2131296570;

    public static final int menu_refresh = 2131296571;

    public static final int menu_scan = 2131296572;

    public static final int menu_scan_filter = 2131296573;

    public static final int menu_scan_unbond_alldevices = 2131296574;

    public static final int menu_stop = 2131296575;

    public static final int message = 2131296576;

    public static final int middle = 2131296577;

    public static final int mini = 2131296578;

    public static final int month_grid = 2131296579;

    public static final int month_navigation_bar = 2131296580;

    public static final int month_navigation_fragment_toggle = 2131296581;

    public static final int month_navigation_next = 2131296582;

    public static final int month_navigation_previous = 2131296583;

    public static final int month_title = 2131296584;

    public static final int mtrl_calendar_day_selector_frame = 2131296585;

    public static final int mtrl_calendar_days_of_week = 2131296586;

    public static final int mtrl_calendar_frame = 2131296587;

    public static final int mtrl_calendar_main_pane = 2131296588;

    public static final int mtrl_calendar_months = 2131296589;

    public static final int mtrl_calendar_selection_frame = 2131296590;

    public static final int mtrl_calendar_text_input_frame = 2131296591;

    public static final int mtrl_calendar_year_selector_frame = 2131296592;

    public static final int mtrl_card_checked_layer_id = 2131296593;

    public static final int mtrl_child_content_container = 2131296594;

    public static final int mtrl_internal_children_alpha_tag = 2131296595;

    public static final int mtrl_picker_fullscreen = 2131296596;

    public static final int mtrl_picker_header = 2131296597;

    public static final int mtrl_picker_header_selection_text = 2131296598;

    public static final int mtrl_picker_header_title_and_selection = 2131296599;

    public static final int mtrl_picker_header_toggle = 2131296600;

    public static final int mtrl_picker_text_input_date = 2131296601;

    public static final int mtrl_picker_text_input_range_end = 2131296602;

    public static final int mtrl_picker_text_input_range_start = 2131296603;

    public static final int mtrl_picker_title_text = 2131296604;

    public static final int multiply = 2131296605;

    public static final int name = 2131296606;

    public static final int navigation_header_container = 2131296607;

    public static final int never = 2131296608;

    public static final int newFwVersionTextView = 2131296609;

    public static final int noScroll = 2131296610;

    public static final int none = 2131296611;

    public static final int normal = 2131296612;

    public static final int notification_background = 2131296613;

    public static final int notification_main_column = 2131296614;

    public static final int notification_main_column_container = 2131296615;

    public static final int off = 2131296616;

    public static final int oldFwVersionTextView = 2131296617;

    public static final int oldPatchVersionTextView = 2131296618;

    public static final int on = 2131296619;

    public static final int outline = 2131296620;

    public static final int packed = 2131296621;

    public static final int parallax = 2131296622;

    public static final int parent = 2131296623;

    public static final int parentPanel = 2131296624;

    public static final int parent_matrix = 2131296625;

    public static final int password_toggle = 2131296626;

    public static final int peekHeight = 2131296627;

    public static final int percent = 2131296628;

    public static final int pin = 2131296629;

    public static final int progress = 2131296630;

    public static final int progressBar = 2131296631;

    public static final int progressNumber = 2131296632;

    public static final int progressText = 2131296633;

    public static final int progress_circular = 2131296634;

    public static final int progress_horizontal = 2131296635;

    public static final int progress_number = 2131296636;

    public static final int radio = 2131296637;

    public static final int recycler_view = 2131296638;

    public static final int right = 2131296639;

    public static final int right_icon = 2131296640;

    public static final int right_side = 2131296641;

    /**
     * Blank final, set to 2131296642 in the static block. That is one past right_side
     * (2131296641); "rl" sorts after "ri".
     */
    public static final int rlAnc;

    /**
     * Blank final, set to 2131296643 in the static block. That closes the gap before rlDapApt
     * (2131296644).
     */
    public static final int rlAncScenario;

    public static final int rlDapApt = 2131296644;

    public static final int rl_dsp_index = 2131296645;

    public static final int rl_eq_mode = 2131296646;

    public static final int rl_version = 2131296647;

    public static final int rootView = 2131296648;

    public static final int rounded = 2131296649;

    public static final int rssi = 2131296650;

    public static final int save_non_transition_alpha = 2131296651;

    public static final int save_overlay_view = 2131296652;

    public static final int scale = 2131296653;

    public static final int screen = 2131296654;

    public static final int scroll = 2131296655;

    public static final int scrollIndicatorDown = 2131296656;

    public static final int scrollIndicatorUp = 2131296657;

    public static final int scrollView = 2131296658;

    public static final int scrollable = 2131296659;

    public static final int search_badge = 2131296660;

    public static final int search_bar = 2131296661;

    public static final int search_button = 2131296662;

    public static final int search_close_btn = 2131296663;

    public static final int search_edit_frame = 2131296664;

    public static final int search_go_btn = 2131296665;

    public static final int search_mag_icon = 2131296666;

    public static final int search_plate = 2131296667;

    public static final int search_src_text = 2131296668;

    public static final int search_voice_btn = 2131296669;

    public static final int seekVolume = 2131296670;

    public static final int seekbar = 2131296671;

    /**
     * The seekbar suffixes are ordered as text, so seekbar_10 (2131296673) sits between this field
     * (2131296672) and seekbar_2 (2131296674). The value for seekbar_n is not this value plus n
     * minus one.
     */
    public static final int seekbar_1 = 2131296672;

    public static final int seekbar_10 = 2131296673;

    public static final int seekbar_2 = 2131296674;

    public static final int seekbar_3 = 2131296675;

    public static final int seekbar_4 = 2131296676;

    public static final int seekbar_5 = 2131296677;

    public static final int seekbar_6 = 2131296678;

    public static final int seekbar_7 = 2131296679;

    public static final int seekbar_8 = 2131296680;

    public static final int seekbar_9 = 2131296681;

    public static final int seekbar_value = 2131296682;

    public static final int select_dialog_listview = 2131296683;

    public static final int selected = 2131296684;

    /**
     * Blank final, set to 2131296685 in the static block. That is between selected (2131296684)
     * and separate_bottom (2131296686); the name is used exactly as spelled here.
     */
    public static final int senarioRecyclerView;

    public static final int separate_bottom = 2131296686;

    public static final int separate_middle = 2131296687;

    public static final int separate_top = 2131296688;

    public static final int set_name_tv = 2131296689;

    public static final int shortcut = 2131296690;

    public static final int showCustom = 2131296691;

    public static final int showHome = 2131296692;

    public static final int showTitle = 2131296693;

    public static final int single = 2131296694;

    public static final int skipCollapsed = 2131296695;

    public static final int slide = 2131296696;

    public static final int smallLabel = 2131296697;

    public static final int snackbar_action = 2131296698;

    public static final int snackbar_text = 2131296699;

    public static final int snap = 2131296700;

    public static final int snapMargins = 2131296701;

    public static final int spacer = 2131296702;

    public static final int spinner = 2131296703;

    public static final int split_action_bar = 2131296704;

    public static final int spread = 2131296705;

    public static final int spread_inside = 2131296706;

    public static final int src_atop = 2131296707;

    public static final int src_in = 2131296708;

    public static final int src_over = 2131296709;

    public static final int standard = 2131296710;

    public static final int start = 2131296711;

    public static final int status = 2131296712;

    public static final int stretch = 2131296713;

    public static final int submenuarrow = 2131296714;

    public static final int submit_area = 2131296715;

    public static final int swipe_refresh_layout = 2131296716;

    /**
     * Blank final, set to 2131296717 in the static block. That follows swipe_refresh_layout
     * (2131296716) and precedes switchApt (2131296718).
     */
    public static final int switchAnc;

    public static final int switchApt = 2131296718;

    /**
     * Blank final, set to 2131296719 in the static block, one past switchApt.
     */
    public static final int switchDspApt;

    /**
     * Blank final, set to 2131296720 in the static block. That is one below switchWidget
     * (2131296721).
     */
    public static final int switchGamingMode;

    public static final int switchWidget = 2131296721;

    public static final int switch_equalizer = 2131296722;

    public static final int tabMode = 2131296723;

    public static final int tag_accessibility_actions = 2131296724;

    public static final int tag_accessibility_clickable_spans = 2131296725;

    public static final int tag_accessibility_heading = 2131296726;

    public static final int tag_accessibility_pane_title = 2131296727;

    public static final int tag_screen_reader_focusable = 2131296728;

    public static final int tag_transition_group = 2131296729;

    public static final int tag_unhandled_key_event_manager = 2131296730;

    public static final int tag_unhandled_key_listeners = 2131296731;

    public static final int target_device_bd_addr = 2131296732;

    public static final int target_device_mac = 2131296733;

    public static final int target_device_name = 2131296734;

    public static final int target_info_view = 2131296735;

    public static final int test_checkbox_android_button_tint = 2131296736;

    public static final int test_checkbox_app_button_tint = 2131296737;

    public static final int text = 2131296738;

    public static final int text2 = 2131296739;

    public static final int textEnd = 2131296740;

    public static final int textSpacerNoButtons = 2131296741;

    public static final int textSpacerNoTitle = 2131296742;

    public static final int textStart = 2131296743;

    public static final int textView = 2131296744;

    public static final int text_aver_speed = 2131296745;

    public static final int text_eq_index = 2131296746;

    public static final int text_input_end_icon = 2131296747;

    public static final int text_input_start_icon = 2131296748;

    public static final int text_key = 2131296749;

    public static final int text_real_speed = 2131296750;

    public static final int text_scan_mode = 2131296751;

    public static final int text_value = 2131296752;

    public static final int textinput_counter = 2131296753;

    public static final int textinput_error = 2131296754;

    public static final int textinput_helper_text = 2131296755;

    public static final int textview_address = 2131296756;

    public static final int textview_device_class = 2131296757;

    public static final int textview_manufacturer_name = 2131296758;

    public static final int textview_name = 2131296759;

    public static final int textview_type = 2131296760;

    public static final int time = 2131296761;

    public static final int title = 2131296762;

    public static final int titleDividerNoCustom = 2131296763;

    public static final int title_aver_speed = 2131296764;

    public static final int title_eq_index = 2131296765;

    public static final int title_eq_mode = 2131296766;

    public static final int title_real_speed = 2131296767;

    public static final int title_template = 2131296768;

    public static final int tlSingleImage = 2131296769;

    public static final int toolbar_actionbar = 2131296770;

    public static final int top = 2131296771;

    public static final int topPanel = 2131296772;

    public static final int touch_outside = 2131296773;

    public static final int trTargeMaxBufferCheckSizeInfo = 2131296774;

    public static final int trTargetAesEncriptInfo = 2131296775;

    public static final int trTargetAppData0Version = 2131296776;

    public static final int trTargetAppData1Version = 2131296777;

    public static final int trTargetAppData2Version = 2131296778;

    public static final int trTargetAppData3Version = 2131296779;

    public static final int trTargetBankInfo = 2131296780;

    public static final int trTargetBufferCheckInfo = 2131296781;

    public static final int trTargetPatchBankInfo = 2131296782;

    public static final int trTargetPatchExtendInfo = 2131296783;

    public static final int transition_current_scene = 2131296784;

    public static final int transition_layout_save = 2131296785;

    public static final int transition_position = 2131296786;

    public static final int transition_scene_layoutid_cache = 2131296787;

    public static final int transition_transform = 2131296788;

    public static final int tvAppName = 2131296789;

    public static final int tvBatteryLevel = 2131296790;

    public static final int tvBitNumber = 2131296791;

    /**
     * Blank final, set to 2131296792 in the static block. That is after tvBitNumber (2131296791).
     */
    public static final int tvConnectionState;

    /**
     * Blank final, set to 2131296793 in the static block. That closes the gap before tvFileName
     * (2131296794).
     */
    public static final int tvDeviceName;

    public static final int tvFileName = 2131296794;

    public static final int tvImageSize = 2131296795;

    public static final int tvImageType = 2131296796;

    public static final int tvImageVersion = 2131296797;

    public static final int tvLocationTip = 2131296798;

    /**
     * Blank final, set to 2131296799 in the static block. That is one past tvLocationTip
     * (2131296798), and it starts a run of three blank finals.
     */
    public static final int tvPrimaryBtStatus;

    /**
     * Blank final, set to 2131296800 in the static block, between tvPrimaryBtStatus and
     * tvSecondaryBtStatus.
     */
    public static final int tvPrivacyPolicy;

    /**
     * Blank final, set to 2131296801 in the static block. That is one below
     * tvTargeMaxBufferCheckSizeInfo (2131296802).
     */
    public static final int tvSecondaryBtStatus;

    public static final int tvTargeMaxBufferCheckSizeInfo = 2131296802;

    public static final int tvTargetAes_Mode = 2131296803;

    public static final int tvTargetAppData0Version = 2131296804;

    public static final int tvTargetAppData1Version = 2131296805;

    public static final int tvTargetAppData2Version = 2131296806;

    public static final int tvTargetAppData3Version = 2131296807;

    public static final int tvTargetBankInfo = 2131296808;

    public static final int tvTargetBufferCheckInfo = 2131296809;

    public static final int tvTargetPatchBankInfo = 2131296810;

    public static final int tvTargetPatchExtendInfo = 2131296811;

    public static final int tvTitle = 2131296812;

    /**
     * Blank final, set to 2131296813 in the static block. That is between tvTitle (2131296812) and
     * tvVersion (2131296814).
     */
    public static final int tvUserAgreement;

    public static final int tvVersion = 2131296814;

    public static final int tv_app_name = 2131296815;

    public static final int tv_bank = 2131296816;

    public static final int tv_battery_level = 2131296817;

    public static final int tv_bitnumber = 2131296818;

    public static final int tv_bottom = 2131296819;

    public static final int tv_collapse = 2131296820;

    public static final int tv_copyright = 2131296821;

    public static final int tv_description = 2131296822;

    public static final int tv_device_bluetooth_address = 2131296823;

    public static final int tv_indicator = 2131296824;

    public static final int tv_name = 2131296825;

    public static final int tv_second_title = 2131296826;

    public static final int tv_section_size = 2131296827;

    public static final int tv_sub_title = 2131296828;

    public static final int tv_title = 2131296829;

    public static final int tv_title_eq_gains = 2131296830;

    public static final int tv_top = 2131296831;

    public static final int tv_version = 2131296832;

    public static final int tv_version_code = 2131296833;

    public static final int unchecked = 2131296834;

    public static final int uniform = 2131296835;

    public static final int unlabeled = 2131296836;

    public static final int up = 2131296837;

    public static final int useLogo = 2131296838;

    public static final int view_file_path = 2131296839;

    public static final int view_mask = 2131296840;

    public static final int view_offset_helper = 2131296841;

    public static final int view_target_device = 2131296842;

    public static final int view_work_mode = 2131296843;

    public static final int visible = 2131296844;

    public static final int visible_removing_fragment_view_tag = 2131296845;

    public static final int webview = 2131296846;

    public static final int withText = 2131296847;

    public static final int wrap = 2131296848;

    /**
     * This holds the highest value in the class, 2131296849, as the last name in ASCII order. It
     * is 593 above ALT, matching the 594 fields.
     */
    public static final int wrap_content = 2131296849;

    // Assigned at class initialisation, so these are not compile-time constants.
    static {
        // Each blank final must be definitely assigned exactly once before this block finishes.
        // Leaving one out or assigning it twice is a compile error. No assignment reads another
        // field, so their order inside the block does not change any value.
        btnAbout = 2131296347;
        btnConnect = 2131296348;
        btnDisconnect = 2131296349;
        checkPrivacy = 2131296367;
        itemAbout = 2131296456;
        itemCleanData = 2131296467;
        itemEq = 2131296470;
        itemGamingMode = 2131296471;
        itemHelp = 2131296472;
        itemLanguage = 2131296474;
        itemLibrary = 2131296475;
        itemName = 2131296476;
        itemNoiseControl = 2131296477;
        itemOta = 2131296478;
        itemPrivacy = 2131296482;
        itemRwsChannel = 2131296484;
        itemTts = 2131296486;
        itemVersion = 2131296489;
        ivPrimaryBtStatus = 2131296492;
        ivSecondaryBtStatus = 2131296493;
        llSecondary = 2131296545;
        mToolbar = 2131296567;
        maskView = 2131296569;
        rlAnc = 2131296642;
        rlAncScenario = 2131296643;
        senarioRecyclerView = 2131296685;
        switchAnc = 2131296717;
        switchDspApt = 2131296719;
        switchGamingMode = 2131296720;
        tvConnectionState = 2131296792;
        tvDeviceName = 2131296793;
        tvPrimaryBtStatus = 2131296799;
        tvPrivacyPolicy = 2131296800;
        tvSecondaryBtStatus = 2131296801;
        tvUserAgreement = 2131296813;
    }
}
