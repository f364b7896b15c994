/*
 * Gives integer ids for string resources as public constants, one per resource name, for other
 * classes to pass wherever a string resource id is expected.
 */
package androidx.navigation.w;

/**
 * String resource ids.
 */
public final class StringResourceIds {

    /**
     * These are compile-time constants, so their values are copied into the code of every class
     * that reads them. Only nav_app_bar_navigate_up_description and
     * nav_app_bar_open_drawer_description are read by
     * AbstractAppBarOnDestinationChangedListener.setActionBarUpIndicator(), which uses them as the content
     * description of the indicator. Changing a value here takes effect in other classes only once
     * they are compiled again against it. The constants must match the resource table packaged
     * with the app.
     */
    public static final int nav_app_bar_navigate_up_description = 2131886350;
    /**
     * setActionBarUpIndicator picks this id when shouldShowDrawerIcon is true, which happens only
     * for a top level destination while an openable layout is still held. In every other case it
     * picks the navigate up id above.
     */
    public static final int nav_app_bar_open_drawer_description = 2131886351;
    /**
     * Every constant is a plain int, so a wrong value still compiles. The mistake shows only at
     * run time, when the resource lookup fails or returns a different string than the name
     * suggests.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131886276;
    public static final int path_password_eye_mask_strike_through = 2131886389;
    public static final int abc_shareactionprovider_share_with_application = 2131886106;
    public static final int abc_menu_delete_shortcut_label = 2131886091;
    public static final int bottom_sheet_behavior = 2131886136;
    public static final int appbar_scrolling_view_behavior = 2131886127;
    public static final int abc_searchview_description_clear = 2131886100;
    public static final int abc_toolbar_collapse_description = 2131886107;
    public static final int fab_transformation_sheet_behavior = 2131886251;
    public static final int abc_menu_alt_shortcut_label = 2131886089;
    public static final int abc_searchview_description_search = 2131886102;
    public static final int abc_menu_space_shortcut_label = 2131886096;
    public static final int search_menu_title = 2131886434;
    public static final int abc_menu_ctrl_shortcut_label = 2131886090;
    public static final int status_bar_notification_info_overflow = 2131886465;
    public static final int abc_searchview_description_submit = 2131886103;
    public static final int abc_action_mode_done = 2131886084;
    public static final int abc_capital_on = 2131886088;
    public static final int path_password_strike_through = 2131886391;
    public static final int password_toggle_content_description = 2131886386;
    public static final int fab_transformation_scrim_behavior = 2131886250;
    public static final int character_counter_pattern = 2131886147;
    public static final int path_password_eye = 2131886388;
    public static final int abc_action_menu_overflow_description = 2131886083;
    public static final int abc_action_bar_home_description = 2131886081;
    public static final int abc_searchview_description_query = 2131886101;
    public static final int abc_menu_shift_shortcut_label = 2131886095;
    public static final int abc_activity_chooser_view_see_all = 2131886085;
    public static final int abc_prepend_shortcut_label = 2131886098;
    public static final int abc_searchview_description_voice = 2131886104;
    public static final int abc_capital_off = 2131886087;
    public static final int abc_shareactionprovider_share_with = 2131886105;
    public static final int mtrl_chip_close_icon_content_description = 2131886314;
    public static final int abc_search_hint = 2131886099;
    public static final int abc_menu_sym_shortcut_label = 2131886097;
    public static final int character_counter_content_description = 2131886145;
    public static final int abc_menu_meta_shortcut_label = 2131886094;
    public static final int path_password_eye_mask_visible = 2131886390;
    public static final int abc_activitychooserview_choose_application = 2131886086;
    public static final int abc_menu_enter_shortcut_label = 2131886092;
    public static final int abc_menu_function_shortcut_label = 2131886093;
    public static final int abc_action_bar_up_description = 2131886082;
}
