/*
 * Gives 328 names fixed int values that rise in steps of exactly one, from 2131230720 to
 * 2131231047. The names are sorted by character code, so all-uppercase names come first and
 * numeric suffixes sort as text rather than as numbers. Every field is public, static, final and
 * initialised with a literal, which makes each one a compile-time constant. Java copies such
 * constants into every class that reads them, so callers can use them as switch case labels but
 * must be recompiled whenever a value here changes. The class has no state and no methods, only
 * these constants.
 */
package com.dalnotro.voicetext;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so the compiler supplies
 * a public no-argument one, but an instance carries nothing because every member is static.
 * Callers read values as ResourceIds.NAME without creating an object.
 */
public final class ResourceIds {
    /**
     * The ten all-uppercase names take the first ten values, ALT at 2131230720 through SYM at
     * 2131230729, because uppercase letters have lower character codes than lowercase ones. The
     * lowercase sequence then starts at accelerate with 2131230730, one past SYM, so no value is
     * skipped at the change of case.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int NO_DEBUG = 2131230724;
    public static final int SHIFT = 2131230725;
    public static final int SHOW_ALL = 2131230726;
    public static final int SHOW_PATH = 2131230727;
    public static final int SHOW_PROGRESS = 2131230728;
    public static final int SYM = 2131230729;
    public static final int accelerate = 2131230730;
    public static final int accessibility_action_clickable_span = 2131230731;
    /**
     * The numbered names follow text order, not numeric order. After _0 (2131230732) and _1
     * (2131230733) comes _10 at 2131230734, while _2 appears only at 2131230744, after _10 through
     * _19. Adding n to the _0 value therefore gives the right constant only for n of 0 or 1; for
     * example, 2131230732 + 2 is the value of _10.
     */
    public static final int accessibility_custom_action_0 = 2131230732;
    public static final int accessibility_custom_action_1 = 2131230733;
    public static final int accessibility_custom_action_10 = 2131230734;
    public static final int accessibility_custom_action_11 = 2131230735;
    public static final int accessibility_custom_action_12 = 2131230736;
    public static final int accessibility_custom_action_13 = 2131230737;
    public static final int accessibility_custom_action_14 = 2131230738;
    public static final int accessibility_custom_action_15 = 2131230739;
    public static final int accessibility_custom_action_16 = 2131230740;
    public static final int accessibility_custom_action_17 = 2131230741;
    public static final int accessibility_custom_action_18 = 2131230742;
    public static final int accessibility_custom_action_19 = 2131230743;
    public static final int accessibility_custom_action_2 = 2131230744;
    public static final int accessibility_custom_action_20 = 2131230745;
    public static final int accessibility_custom_action_21 = 2131230746;
    public static final int accessibility_custom_action_22 = 2131230747;
    public static final int accessibility_custom_action_23 = 2131230748;
    public static final int accessibility_custom_action_24 = 2131230749;
    public static final int accessibility_custom_action_25 = 2131230750;
    public static final int accessibility_custom_action_26 = 2131230751;
    public static final int accessibility_custom_action_27 = 2131230752;
    public static final int accessibility_custom_action_28 = 2131230753;
    public static final int accessibility_custom_action_29 = 2131230754;
    public static final int accessibility_custom_action_3 = 2131230755;
    public static final int accessibility_custom_action_30 = 2131230756;
    public static final int accessibility_custom_action_31 = 2131230757;
    public static final int accessibility_custom_action_4 = 2131230758;
    public static final int accessibility_custom_action_5 = 2131230759;
    public static final int accessibility_custom_action_6 = 2131230760;
    public static final int accessibility_custom_action_7 = 2131230761;
    public static final int accessibility_custom_action_8 = 2131230762;
    public static final int accessibility_custom_action_9 = 2131230763;
    /**
     * action0 comes before action_bar because the digit 0 (code 48) sorts ahead of the underscore
     * (code 95). The names beginning with action run without a gap from action0 at 2131230764 to
     * actions at 2131230783, twenty values in all. activity_chooser_view_content then continues at
     * 2131230784.
     */
    public static final int action0 = 2131230764;
    public static final int action_bar = 2131230765;
    public static final int action_bar_activity_content = 2131230766;
    public static final int action_bar_container = 2131230767;
    public static final int action_bar_root = 2131230768;
    public static final int action_bar_spinner = 2131230769;
    public static final int action_bar_subtitle = 2131230770;
    public static final int action_bar_title = 2131230771;
    public static final int action_container = 2131230772;
    public static final int action_context_bar = 2131230773;
    public static final int action_divider = 2131230774;
    public static final int action_image = 2131230775;
    public static final int action_menu_divider = 2131230776;
    public static final int action_menu_presenter = 2131230777;
    public static final int action_mode_bar = 2131230778;
    public static final int action_mode_bar_stub = 2131230779;
    public static final int action_mode_close_button = 2131230780;
    public static final int action_more_app = 2131230781;
    public static final int action_text = 2131230782;
    public static final int actions = 2131230783;
    public static final int activity_chooser_view_content = 2131230784;
    /**
     * Mixed case is ordered by character code, not alphabetically ignoring case. adView
     * (2131230785) sorts before add (2131230786) because uppercase V (code 86) is lower than
     * lowercase d (code 100). A new mixed-case name must therefore be placed by code comparison if
     * the one-step order is to stay consistent.
     */
    public static final int adView = 2131230785;
    public static final int add = 2131230786;
    public static final int alertTitle = 2131230787;
    public static final int aligned = 2131230788;
    public static final int all = 2131230789;
    public static final int always = 2131230790;
    public static final int animateToEnd = 2131230791;
    public static final int animateToStart = 2131230792;
    public static final int asConfigured = 2131230793;
    public static final int async = 2131230794;
    public static final int autoComplete = 2131230795;
    public static final int autoCompleteToEnd = 2131230796;
    public static final int autoCompleteToStart = 2131230797;
    public static final int autoStart = 2131230798;
    public static final int barrier = 2131230799;
    public static final int baseline = 2131230800;
    public static final int beginOnFirstDraw = 2131230801;
    public static final int beginning = 2131230802;
    public static final int blocking = 2131230803;
    public static final int bottom = 2131230804;
    public static final int bottomLay = 2131230805;
    public static final int bounce = 2131230806;
    public static final int browser_actions_header_text = 2131230807;
    public static final int browser_actions_menu_item_icon = 2131230808;
    public static final int browser_actions_menu_item_text = 2131230809;
    public static final int browser_actions_menu_items = 2131230810;
    public static final int browser_actions_menu_view = 2131230811;
    public static final int btnAction = 2131230812;
    public static final int buttonPanel = 2131230813;
    public static final int button_lay = 2131230814;
    public static final int cache_measures = 2131230815;
    public static final int cancel_action = 2131230816;
    /**
     * A name that is a prefix of longer names sorts directly before them. center,
     * center_horizontal and center_vertical hold 2131230817, 2131230818 and 2131230819. fill and
     * its two longer forms follow the same pattern at 2131230867 to 2131230869.
     */
    public static final int center = 2131230817;
    public static final int center_horizontal = 2131230818;
    public static final int center_vertical = 2131230819;
    public static final int chain = 2131230820;
    public static final int chains = 2131230821;
    public static final int checkbox = 2131230822;
    public static final int checked = 2131230823;
    public static final int chronometer = 2131230824;
    public static final int clip_horizontal = 2131230825;
    public static final int clip_vertical = 2131230826;
    public static final int close = 2131230827;
    public static final int collapseActionView = 2131230828;
    public static final int container = 2131230829;
    public static final int content = 2131230830;
    public static final int contentPanel = 2131230831;
    public static final int contentViewPager = 2131230832;
    public static final int control = 2131230833;
    public static final int cos = 2131230834;
    public static final int custom = 2131230835;
    public static final int customPanel = 2131230836;
    public static final int decelerate = 2131230837;
    public static final int decelerateAndComplete = 2131230838;
    public static final int decor_content_parent = 2131230839;
    public static final int default_activity_button = 2131230840;
    public static final int deltaRelative = 2131230841;
    public static final int dependency_ordering = 2131230842;
    public static final int dialog_button = 2131230843;
    public static final int dimensions = 2131230844;
    public static final int direct = 2131230845;
    public static final int disableHome = 2131230846;
    public static final int disablePostScroll = 2131230847;
    public static final int disableScroll = 2131230848;
    public static final int dragDown = 2131230849;
    public static final int dragEnd = 2131230850;
    public static final int dragLeft = 2131230851;
    public static final int dragRight = 2131230852;
    public static final int dragStart = 2131230853;
    public static final int dragUp = 2131230854;
    public static final int draggerView = 2131230855;
    public static final int easeIn = 2131230856;
    public static final int easeInOut = 2131230857;
    public static final int easeOut = 2131230858;
    public static final int edit_query = 2131230859;
    public static final int end = 2131230860;
    public static final int end_padder = 2131230861;
    public static final int error = 2131230862;
    public static final int errtxt = 2131230863;
    public static final int errview = 2131230864;
    public static final int expand_activities_button = 2131230865;
    public static final int expanded_menu = 2131230866;
    public static final int fill = 2131230867;
    public static final int fill_horizontal = 2131230868;
    public static final int fill_vertical = 2131230869;
    public static final int flip = 2131230870;
    public static final int forever = 2131230871;
    public static final int fscv_id = 2131230872;
    public static final int fscv_title = 2131230873;
    public static final int gone = 2131230874;
    public static final int graph = 2131230875;
    public static final int graph_wrap = 2131230876;
    public static final int group_divider = 2131230877;
    public static final int grouping = 2131230878;
    public static final int groups = 2131230879;
    public static final int home = 2131230880;
    public static final int homeAsUp = 2131230881;
    public static final int honorRequest = 2131230882;
    public static final int howToUse = 2131230883;
    public static final int icon = 2131230884;
    public static final int icon_group = 2131230885;
    public static final int ifRoom = 2131230886;
    public static final int ignore = 2131230887;
    public static final int ignoreRequest = 2131230888;
    public static final int image = 2131230889;
    public static final int info = 2131230890;
    public static final int invisible = 2131230891;
    public static final int italic = 2131230892;
    public static final int jumpToEnd = 2131230893;
    public static final int jumpToStart = 2131230894;
    public static final int languageRadioGroup = 2131230895;
    public static final int later_play = 2131230896;
    public static final int layWordsPicker = 2131230897;
    public static final int layout = 2131230898;
    public static final int left = 2131230899;
    public static final int line1 = 2131230900;
    public static final int line3 = 2131230901;
    public static final int linear = 2131230902;
    public static final int listMode = 2131230903;
    public static final int list_item = 2131230904;
    public static final int media_actions = 2131230905;
    public static final int media_controller_compat_view_tag = 2131230906;
    public static final int message = 2131230907;
    public static final int methodsLay = 2131230908;
    public static final int middle = 2131230909;
    public static final int motion_base = 2131230910;
    /**
     * The three multi_line_radio_group_default names sit together at 2131230911, 2131230912 and
     * 2131230913, because they share their whole prefix and differ only in the final word.
     */
    public static final int multi_line_radio_group_default_radio_button = 2131230911;
    public static final int multi_line_radio_group_default_table_layout = 2131230912;
    public static final int multi_line_radio_group_default_table_row = 2131230913;
    public static final int multiply = 2131230914;
    public static final int never = 2131230915;
    public static final int next = 2131230916;
    public static final int none = 2131230917;
    public static final int normal = 2131230918;
    public static final int notification_background = 2131230919;
    public static final int notification_main_column = 2131230920;
    public static final int notification_main_column_container = 2131230921;
    public static final int off = 2131230922;
    public static final int on = 2131230923;
    /**
     * The eight option_ names fill 2131230924 through 2131230931 with no other name between them.
     * With the current values, a range test from option_cantonese to option_putonghua_man
     * inclusive matches exactly these eight and nothing else. Inserting a name that sorts inside
     * this run would change that range.
     */
    public static final int option_cantonese = 2131230924;
    public static final int option_english_man = 2131230925;
    public static final int option_english_woman = 2131230926;
    public static final int option_mandarin = 2131230927;
    public static final int option_putonghua = 2131230928;
    public static final int option_putonghua_boy = 2131230929;
    public static final int option_putonghua_girl = 2131230930;
    public static final int option_putonghua_man = 2131230931;
    public static final int packed = 2131230932;
    public static final int parent = 2131230933;
    public static final int parentPanel = 2131230934;
    public static final int parentRelative = 2131230935;
    public static final int path = 2131230936;
    public static final int pathRelative = 2131230937;
    public static final int pause = 2131230938;
    public static final int pause_group = 2131230939;
    public static final int percent = 2131230940;
    public static final int play = 2131230941;
    public static final int playListLabel = 2131230942;
    public static final int position = 2131230943;
    public static final int postLayout = 2131230944;
    public static final int preview_text = 2131230945;
    public static final int previous = 2131230946;
    public static final int progress_circular = 2131230947;
    public static final int progress_horizontal = 2131230948;
    public static final int qv_et_change_qty = 2131230949;
    public static final int radio = 2131230950;
    public static final int ratio = 2131230951;
    public static final int recording_drawer = 2131230952;
    public static final int rectangles = 2131230953;
    public static final int reverseSawtooth = 2131230954;
    public static final int right = 2131230955;
    public static final int right_icon = 2131230956;
    public static final int right_side = 2131230957;
    public static final int sawtooth = 2131230958;
    public static final int screen = 2131230959;
    public static final int scrollIndicatorDown = 2131230960;
    public static final int scrollIndicatorUp = 2131230961;
    public static final int scrollView = 2131230962;
    /**
     * The ten search_ names run from search_badge at 2131230963 to search_voice_btn at 2131230972.
     * Their order comes only from the text after the prefix, so search_go_btn (2131230968) falls
     * between search_edit_frame and search_mag_icon.
     */
    public static final int search_badge = 2131230963;
    public static final int search_bar = 2131230964;
    public static final int search_button = 2131230965;
    public static final int search_close_btn = 2131230966;
    public static final int search_edit_frame = 2131230967;
    public static final int search_go_btn = 2131230968;
    public static final int search_mag_icon = 2131230969;
    public static final int search_plate = 2131230970;
    public static final int search_src_text = 2131230971;
    public static final int search_voice_btn = 2131230972;
    public static final int select_dialog_listview = 2131230973;
    public static final int settings = 2131230974;
    public static final int shortcut = 2131230975;
    public static final int showCopyDialog = 2131230976;
    public static final int showCustom = 2131230977;
    public static final int showFloating = 2131230978;
    public static final int showHome = 2131230979;
    public static final int showTitle = 2131230980;
    /**
     * Placement depends only on the name text, so names that often appear together can land far
     * apart. cos is 2131230834 and sin is 2131230981, 147 values apart, with sin falling between
     * showTitle and spacer.
     */
    public static final int sin = 2131230981;
    public static final int spacer = 2131230982;
    public static final int speakContent = 2131230983;
    public static final int speakMethods = 2131230984;
    public static final int speakMethodsIcon = 2131230985;
    public static final int speedSeekBar = 2131230986;
    public static final int spline = 2131230987;
    public static final int split_action_bar = 2131230988;
    public static final int spread = 2131230989;
    public static final int spread_inside = 2131230990;
    public static final int square = 2131230991;
    public static final int src_atop = 2131230992;
    public static final int src_in = 2131230993;
    public static final int src_over = 2131230994;
    public static final int standard = 2131230995;
    /**
     * Within the start names, startHorizontal (2131230997) and startVertical (2131230998) precede
     * start_play (2131230999) because uppercase H and V have lower codes than the underscore.
     * staticLayout then reaches 2131231000, and the sequence continues without a jump.
     */
    public static final int start = 2131230996;
    public static final int startHorizontal = 2131230997;
    public static final int startVertical = 2131230998;
    public static final int start_play = 2131230999;
    public static final int staticLayout = 2131231000;
    public static final int staticPostLayout = 2131231001;
    public static final int status_bar_latest_event_content = 2131231002;
    /**
     * step_1_1, step_1_2 and step_1_3 take 2131231003, 2131231004 and 2131231005. Their
     * single-digit suffixes sort the same way as text and as numbers, unlike the two-digit
     * accessibility suffixes earlier in the list.
     */
    public static final int step_1_1 = 2131231003;
    public static final int step_1_2 = 2131231004;
    public static final int step_1_3 = 2131231005;
    public static final int stop = 2131231006;
    public static final int submenuarrow = 2131231007;
    public static final int submit_area = 2131231008;
    public static final int tabMode = 2131231009;
    /**
     * The eight tag_ names occupy 2131231010 through 2131231017 contiguously, ordered by the text
     * after tag_. tag_accessibility_actions comes first and tag_unhandled_key_listeners last.
     */
    public static final int tag_accessibility_actions = 2131231010;
    public static final int tag_accessibility_clickable_spans = 2131231011;
    public static final int tag_accessibility_heading = 2131231012;
    public static final int tag_accessibility_pane_title = 2131231013;
    public static final int tag_screen_reader_focusable = 2131231014;
    public static final int tag_transition_group = 2131231015;
    public static final int tag_unhandled_key_event_manager = 2131231016;
    public static final int tag_unhandled_key_listeners = 2131231017;
    /**
     * text (2131231018) is followed by text2 (2131231019) and then textSpacerNoButtons
     * (2131231020). The digit 2 (code 50) sorts before uppercase S (code 83), and textlink comes
     * after both textSpacer names because lowercase l has a higher code than uppercase S.
     */
    public static final int text = 2131231018;
    public static final int text2 = 2131231019;
    public static final int textSpacerNoButtons = 2131231020;
    public static final int textSpacerNoTitle = 2131231021;
    public static final int textlink = 2131231022;
    public static final int time = 2131231023;
    public static final int tips = 2131231024;
    public static final int title = 2131231025;
    public static final int titleDividerNoCustom = 2131231026;
    public static final int title_template = 2131231027;
    public static final int toggle = 2131231028;
    public static final int top = 2131231029;
    public static final int topPanel = 2131231030;
    public static final int transitionToEnd = 2131231031;
    public static final int transitionToStart = 2131231032;
    public static final int triangle = 2131231033;
    public static final int unchecked = 2131231034;
    public static final int uniform = 2131231035;
    public static final int up = 2131231036;
    public static final int useLogo = 2131231037;
    public static final int version = 2131231038;
    /**
     * The two view_tree names sit at 2131231039 and 2131231040 and differ only after view_tree_.
     * lifecycle_owner sorts before view_model_store_owner because l comes before v.
     */
    public static final int view_tree_lifecycle_owner = 2131231039;
    public static final int view_tree_view_model_store_owner = 2131231040;
    public static final int visible = 2131231041;
    public static final int waiting = 2131231042;
    public static final int withText = 2131231043;
    public static final int wordsPicker = 2131231044;
    public static final int wordsPickerTitle = 2131231045;
    public static final int wrap = 2131231046;
    /**
     * wrap_content holds the largest value, 2131231047, so the next unused number after the
     * sequence is 2131231048. Inserting a name in the middle while keeping steps of one would
     * shift every later value by one. Callers compiled earlier would keep the old inlined numbers
     * until they are rebuilt.
     */
    public static final int wrap_content = 2131231047;
}
