/*
 * Maps each name to a fixed int through public static final constants and has no behavior of its
 * own. Every value shares the prefix 0x7f08 and differs only in its last byte. In this table the
 * values rise in step with the names sorted by character code, with gaps between some neighbours.
 * Each field is a constant expression, so Java inlines its value into any class that reads it, and
 * code compiled against one value keeps that value until it is recompiled.
 */
package a.b.g.a;

/**
 * Declared final, so no subclass can add to these constants or shadow them; it declares no methods
 * and no instance fields.
 */
public final class f {
    /**
     * The lowest value here is 0x7f080006; no entry takes 0x7f080000 through 0x7f080005, so the
     * numbering does not start at the bottom of the range.
     */
    public static final int action_bar = 0x7f080006;
    public static final int action_bar_activity_content = 0x7f080007;
    public static final int action_bar_container = 0x7f080008;
    public static final int action_bar_root = 0x7f080009;
    public static final int action_bar_spinner = 0x7f08000a;
    public static final int action_bar_subtitle = 0x7f08000b;
    public static final int action_bar_title = 0x7f08000c;
    public static final int action_container = 0x7f08000d;
    public static final int action_context_bar = 0x7f08000e;
    public static final int action_divider = 0x7f08000f;
    public static final int action_image = 0x7f080010;
    public static final int action_menu_divider = 0x7f080011;
    public static final int action_menu_presenter = 0x7f080012;
    public static final int action_mode_bar = 0x7f080013;
    public static final int action_mode_bar_stub = 0x7f080014;
    public static final int action_mode_close_button = 0x7f080015;
    public static final int action_text = 0x7f080016;
    public static final int actions = 0x7f080017;
    public static final int activity_chooser_view_content = 0x7f080018;
    public static final int add = 0x7f080019;
    public static final int alertTitle = 0x7f08001a;
    /**
     * Numbering is not contiguous: alertTitle ends at 0x7f08001a and the next entry, async, is
     * 0x7f08001d, so 0x1b and 0x1c do not appear in this table.
     */
    public static final int async = 0x7f08001d;
    public static final int blocking = 0x7f080021;
    public static final int bottom = 0x7f080022;
    public static final int buttonPanel = 0x7f080024;
    public static final int checkbox = 0x7f080029;
    public static final int chronometer = 0x7f08002a;
    public static final int content = 0x7f08002f;
    public static final int contentPanel = 0x7f080030;
    public static final int custom = 0x7f080032;
    public static final int customPanel = 0x7f080033;
    public static final int decor_content_parent = 0x7f080034;
    public static final int default_activity_button = 0x7f080035;
    public static final int edit_query = 0x7f08003e;
    public static final int end = 0x7f08003f;
    public static final int expand_activities_button = 0x7f080044;
    public static final int expanded_menu = 0x7f080045;
    public static final int forever = 0x7f08004b;
    public static final int group_divider = 0x7f08004e;
    public static final int home = 0x7f080050;
    public static final int icon = 0x7f080052;
    public static final int icon_group = 0x7f080053;
    public static final int image = 0x7f080055;
    public static final int info = 0x7f080056;
    public static final int italic = 0x7f080058;
    public static final int left = 0x7f08005c;
    /**
     * line1 and line3 take the neighbouring values 0x7f08005d and 0x7f08005e, so a value cannot be
     * worked out from the digit in the name.
     */
    public static final int line1 = 0x7f08005d;
    public static final int line3 = 0x7f08005e;
    /**
     * listMode (0x7f08005f) comes before list_item (0x7f080060) because uppercase 'M' has a lower
     * character code than '_'; titleDividerNoCustom and title_template follow the same rule.
     */
    public static final int listMode = 0x7f08005f;
    public static final int list_item = 0x7f080060;
    public static final int message = 0x7f080069;
    public static final int multiply = 0x7f08006e;
    public static final int none = 0x7f080072;
    public static final int normal = 0x7f080073;
    public static final int notification_background = 0x7f080074;
    public static final int notification_main_column = 0x7f080075;
    public static final int notification_main_column_container = 0x7f080076;
    public static final int parentPanel = 0x7f08007b;
    public static final int progress_circular = 0x7f080080;
    public static final int progress_horizontal = 0x7f080081;
    public static final int radio = 0x7f080082;
    public static final int right = 0x7f080084;
    public static final int right_icon = 0x7f080085;
    public static final int right_side = 0x7f080086;
    public static final int screen = 0x7f08008a;
    public static final int scrollIndicatorDown = 0x7f08008c;
    public static final int scrollIndicatorUp = 0x7f08008d;
    public static final int scrollView = 0x7f08008e;
    public static final int search_badge = 0x7f080090;
    public static final int search_bar = 0x7f080091;
    public static final int search_button = 0x7f080092;
    public static final int search_close_btn = 0x7f080093;
    public static final int search_edit_frame = 0x7f080094;
    public static final int search_go_btn = 0x7f080095;
    public static final int search_mag_icon = 0x7f080096;
    public static final int search_plate = 0x7f080097;
    public static final int search_src_text = 0x7f080098;
    public static final int search_voice_btn = 0x7f080099;
    public static final int select_dialog_listview = 0x7f08009a;
    public static final int shortcut = 0x7f08009c;
    public static final int spacer = 0x7f0800a5;
    public static final int split_action_bar = 0x7f0800a6;
    public static final int src_atop = 0x7f0800a9;
    public static final int src_in = 0x7f0800aa;
    public static final int src_over = 0x7f0800ab;
    public static final int start = 0x7f0800ad;
    public static final int submenuarrow = 0x7f0800af;
    public static final int submit_area = 0x7f0800b0;
    public static final int tabMode = 0x7f0800b1;
    public static final int tag_transition_group = 0x7f0800b2;
    public static final int tag_unhandled_key_event_manager = 0x7f0800b3;
    public static final int tag_unhandled_key_listeners = 0x7f0800b4;
    public static final int text = 0x7f0800b5;
    public static final int text2 = 0x7f0800b6;
    public static final int textSpacerNoButtons = 0x7f0800b7;
    public static final int textSpacerNoTitle = 0x7f0800b8;
    public static final int time = 0x7f0800be;
    public static final int title = 0x7f0800bf;
    public static final int titleDividerNoCustom = 0x7f0800c0;
    public static final int title_template = 0x7f0800c1;
    public static final int top = 0x7f0800c3;
    public static final int topPanel = 0x7f0800c4;
    public static final int uniform = 0x7f0800cc;
    public static final int up = 0x7f0800ce;
    /**
     * wrap_content holds the highest value, 0x7f0800d5, and closes the table; every value above is
     * distinct, and two names sharing one int could not be told apart by code that compares them.
     */
    public static final int wrap_content = 0x7f0800d5;
}
