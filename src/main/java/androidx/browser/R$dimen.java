/*
 * Holds integer identifiers for dimension values, one public static final int per name, which
 * other code reads by name. Most fields are set in their declarations, which makes them
 * compile-time constants that Java copies into every class that reads them. The two
 * browser_actions fields are instead set in the static block, so they are not constants and are
 * read from this class at run time.
 */
package androidx.browser;

public final class R$dimen {
    public static final int browser_actions_context_menu_max_width;
    public static final int browser_actions_context_menu_min_padding;
    public static final int compat_button_inset_horizontal_material = 2131099734;
    public static final int compat_button_inset_vertical_material = 2131099735;
    public static final int compat_button_padding_horizontal_material = 2131099736;
    public static final int compat_button_padding_vertical_material = 2131099737;
    public static final int compat_control_corner_material = 2131099738;
    public static final int compat_notification_large_icon_max_height = 2131099739;
    public static final int compat_notification_large_icon_max_width = 2131099740;
    public static final int notification_action_icon_size = 2131100018;
    public static final int notification_action_text_size = 2131100019;
    public static final int notification_big_circle_margin = 2131100020;
    public static final int notification_content_margin_start = 2131100021;
    public static final int notification_large_icon_height = 2131100022;
    public static final int notification_large_icon_width = 2131100023;
    public static final int notification_main_column_padding_top = 2131100024;
    public static final int notification_media_narrow_margin = 2131100025;
    public static final int notification_right_icon_size = 2131100026;
    public static final int notification_right_side_padding_top = 2131100027;
    public static final int notification_small_icon_background_padding = 2131100028;
    public static final int notification_small_icon_size_as_large = 2131100029;
    public static final int notification_subtext_size = 2131100030;
    public static final int notification_top_pad = 2131100031;
    public static final int notification_top_pad_large_text = 2131100032;

    static {
        // Setting these two here rather than at the declaration keeps them out of callers'
        // constant pools, so a changed value in this class reaches those callers without
        // recompiling them.
        browser_actions_context_menu_max_width = 2131099728;
        browser_actions_context_menu_min_padding = 2131099729;
    }
}
